/*
 * Address with Date start and end and a nullable Boolean settodefault.
 */
package json;

import java.util.Date;

public class tblwebsiteaddress {
    public String mainaddress;
    public Date starttime;
    public Date endtime;
    public Boolean settodefault;
}

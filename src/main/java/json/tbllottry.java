/*
 * Lottery record with a nullable Boolean isactive, java.util.Date start and end, and text fields.
 */
package json;

import java.util.Date;

public class tbllottry {
    public long id;
    public Boolean isactive;
    public Date starttime;
    public Date endtime;
    public String title;
    public String description;
    public String banner;
    public String gift;
}

/*
 * App message record; isquestion is a boxed Boolean and may be null.
 */
package json;

public class tblappmsg {
    public long id;
    public String message;
    public String urladdress;
    public Boolean isquestion;
    public String okactionurl;
    public String cancelaction;
    public String title;
}

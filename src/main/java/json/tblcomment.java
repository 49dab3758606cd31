/*
 * Comment record whose replyFromId is a boxed Long that may be null.
 */
package json;

public class tblcomment {
    public long id;
    public String comentusername;
    public String commenttext;
    public String intime;
    public String intime2;
    public Long replyFromId;
    public String replyFrom;
}

/*
 * Flat record for one shop comment, with its star rating, reply text and a second set of repf_
 * fields.
 */
package json;

public class ShopCommentJson {
    public long commentid;
    public String name;
    public String senddate;
    public String semat;
    public String text;
    public String usermailmobile;
    public int ratestar;
    public String replytext;
    /**
     * No constructor sets IsFake, so it stays false unless assigned.
     */
    public boolean IsFake;

    public boolean hasreply;
    public long repf_commentid;
    public String repf_text;
    public String repf_name;
    public boolean repf_has;
    public boolean hasrate;
}

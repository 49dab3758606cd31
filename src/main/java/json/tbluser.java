/*
 * User record: id, name, mobile, email, pass, and shop id and name strings.
 */
package json;

public class tbluser {
    public long id;
    public String fullname;
    public String mobile;
    public String email;
    public String pass;
    public String shopsId;
    public String shopsName;
}

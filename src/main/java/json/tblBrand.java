/*
 * Brand with a numeric ID and two title strings.
 */
package json;

public class tblBrand {
    public long ID;
    public String Titlefa;
    public String titleen;
}

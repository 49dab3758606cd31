/*
 * Ad entry holding an image URL and a link string.
 */
package json;

public class tblads {
    public String imgurl;
    public String link;
}

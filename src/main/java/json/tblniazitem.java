/*
 * Listing entry: URL, title, price as text, image, mahal and time string.
 */
package json;

public class tblniazitem {
    public String URL;
    public String title;

    public String price;
    public String mainimg;
    public String mahal;
    public String intimestr;
}

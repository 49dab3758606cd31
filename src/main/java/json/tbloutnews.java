/*
 * News item with title, summry, image and URL strings.
 */
package json;

public class tbloutnews {
    public String title;
    public String summry;
    public String img;
    public String url;
}

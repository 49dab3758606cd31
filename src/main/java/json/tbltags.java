/*
 * Tag filter record; catId, min and max are boxed Longs that may be null.
 */
package json;

public class tbltags {
    public String title;
    public String search;
    public String sort;
    public Long catId;
    public String catName;
    public Long min;
    public Long max;
    public String tagName;
}

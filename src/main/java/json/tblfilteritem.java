/*
 * One filter option: numeric ID and display title.
 */
package json;

public class tblfilteritem {
    public long ID;
    public String title;

}

/*
 * Item property row: group title, attribute title and value strings.
 */
package json;

public class tblitemproperties {
    public String Grouptitle;
    public String Atttitle;
    public String Val;
}

/*
 * Category record; islast is a boxed Boolean and can be null, unlike isSimilarWord.
 */
package json;

public class tblCategory {
    public long iD;
    public String title;
    public String findstr;
    public Boolean islast;
    public String fatherName;
    public String icon;
    public long fatherid;
    public boolean isSimilarWord;

}

/*
 * Item listing with titles, images, price range and offer count.
 */
package json;

import java.util.List;

public class tblItem {
    public tblItem() {

    }

    public long ID;
    public String Title;

    public String Title2;
    public boolean IsFake;

    /**
     * Sets only IsFake; every other field keeps its default, zero or null.
     */
    public tblItem(boolean IsFake) {
        this.IsFake = IsFake;
    }

    public String imgurl;
    public List<String> Thumblist;
    public long minprice;
    public long maxprice;
    public int offercount;
    public long pprice;
}

/*
 * Item-list record bundling category, brand, filter, search and sort settings, price bounds and a
 * tblItem list.
 */
package json;

import java.util.List;

public class tbltopitems {
    public long catid;
    public long brandid;
    public String brandname;
    /**
     * A boxed Boolean, so it may be null.
     */
    public Boolean onlyhasprice;
    public String filter;
    public String selectstr;
    public String searchstr;
    public List<tblItem> itemlist;
    public String maintitle;
    public String sort;
    public String sortmod;
    public long minprice;
    public long maxprice;
}

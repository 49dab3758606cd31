/*
 * Shop offer for an item: price, shop details, flags and purchase link.
 */
package json;

public class tblshopproduct {
    //اساسی
    public long Id;
    public long pprice;
    /**
     * notshopsite and notvalidprice are boxed Booleans and may be null, unlike the primitive flags
     * below.
     */
    public Boolean notshopsite;
    public Boolean notvalidprice;
    public long Shopid;
    public double shoprate;
    //اضافی
    public String Buyurl;
    public String Itemtitle;
    public String Shoptitle;
    public String Shoplogo;
    public String Shopdesc;
    public String Shoplocation;
    public String tell;
    public long Price;
    public String Garanty;
    public long specialprice;
    public boolean Islock;
    public boolean AllowChat;
    public boolean IsFake;
    public boolean Isspecial;

    /**
     * Sets only IsFake; everything else keeps its default.
     */
    public tblshopproduct(boolean IsFake) {
        this.IsFake=IsFake;
    }

    public tblshopproduct() {
        
    }
}

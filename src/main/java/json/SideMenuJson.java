/*
 * Side-menu item: its SideMenuEnum kind, title, int icon id, shop id and border flag.
 */
package json;

public class SideMenuJson
{

    public int IconDrawable;
    public SideMenuEnum Type ;
    public String Title ;
    public long ShopId ;
    public boolean Border ;


    public SideMenuJson()
    {

    }

    /**
     * Parameter order (Type, Title, IconDrawable, ShopId, Border) differs from field declaration
     * order, so match it when calling.
     */
    public SideMenuJson(  SideMenuEnum Type ,   String Title , int IconDrawable   , long ShopId , boolean Border  )
    {
        this.IconDrawable =IconDrawable ;
        this.Type =Type ;
        this.Title =Title ;
        this.ShopId =ShopId ;
        this.Border =Border ;
    }
}

/*
 * Sixteen side-menu entry kinds, used as SideMenuJson.Type.
 */
package json;

public enum SideMenuEnum
{
    UserName,
    SearchPrice,
    Favorites,
    MostViews,
    RecentViews,
    Login,
    LogOff,
    SendApp,
    NewShop,
    AboutUs,
    Shop1,
    Shop2,
    Shop3,
    Shop4,
    Shop5,
    NightMode
}

/*
 * Public-field record pairing an id, title and filter type with a tbltags tag.
 */
package json;

import enums.TheFilterType;

public class ListPageTop {
    public long Id ;
    public String Title ;
    public TheFilterType Type ;
    public String StrVal ;
    public boolean Filled ;
    public String FatherName ;
    public String FindStr ;
    public tbltags Tag ;
    
}

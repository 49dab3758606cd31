/*
 * Mutable id, name and active-flag triple with public fields.
 */
package json;

public class ListPrdTab {

    /**
     * Leaves Id zero, Name null and IsActive false.
     */
    public ListPrdTab() {

    }

    public ListPrdTab(int Id ,  String Name  , boolean IsActive )
    {
        this.Id =Id ;
        this.Name =Name ;
        this.IsActive =IsActive ;
    }
    public int Id ;
    public String Name ;
    public boolean IsActive ;
}

/*
 * Rating bar entry: star level, count, percentage and colour.
 */
package json;

public class ShowRatingJson
{
    public ShowRatingJson()
    {

    }

    /**
     * Count is a float, and Percent is stored as passed, not computed from Count.
     */
    public ShowRatingJson( byte Stars  , float Count ,float Percent , int Color  )
    {
        this.Stars =Stars ;
        this.Count =Count ;
        this.Color =Color ;
        this.Percent =Percent ;
    }

    public byte Stars ;
    public float Count ;
    public int Color ;
    public float Percent ;

}

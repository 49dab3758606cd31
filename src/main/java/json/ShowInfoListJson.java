/*
 * One row of an info list: its kind, title, text, int colour, long id and a click string.
 */
package json;

public class ShowInfoListJson
{
    public ShowInfoListJson()
    {

    }

    /**
     * Copies all six arguments as given, with no null or range checks.
     */
    public ShowInfoListJson(EnumShowInfoType Type, String Title, String Text, int Color, long Id, String BackClickStr )
    {
        this.Type =Type ;
        this.Title =Title ;
        this.Text =Text ;
        this.Color =Color ;
        this.Id =Id ;
        this.BackClickStr =BackClickStr ;
    }
    public EnumShowInfoType Type ;
    public String Title ;
    public String Text ;
    public int Color ;
    public long Id ;
    public String BackClickStr ;
}

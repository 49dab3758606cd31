/*
 * Groups a niazsite string with its list of tblniazitem entries.
 */
package json;

import java.util.List;

public class tblniazimportant {
    public String niazsite;
    public List<tblniazitem> niazlist;
}

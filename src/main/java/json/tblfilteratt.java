/*
 * Filter attribute title with an item list that starts empty, not null.
 */
package json;

import java.util.ArrayList;
import java.util.List;

public class tblfilteratt {
    public String Atttitle;

    public List<tblfilteritem> Filteritems=new ArrayList<>();
}

/*
 * Minimal search result pairing a numeric id with its display title.
 */
package json;

public class SearchResultHelper {
    public long id;

    public String title;
}

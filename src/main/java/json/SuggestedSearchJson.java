/*
 * Search suggestion, optionally built from a SavedSearchJson.
 */
package json;

public class SuggestedSearchJson {
    public String title;
    public String titlefa;
    public long id;
    public String link;
    public String image;
    public boolean onlyCat;
    public String onlyCatName;
    public SavedSearchJson TheSavedSearch ;


    public SuggestedSearchJson() {
    }

    /**
     * Flattens title, catId, onlyCat and catName and keeps the source; titlefa, link and image
     * stay null, and a null argument throws NullPointerException.
     */
    public SuggestedSearchJson(SavedSearchJson TheSavedSearch) {
        this.title = TheSavedSearch.title;
        this.id = TheSavedSearch.catId;
        this.onlyCat = TheSavedSearch.onlyCat;
        this.onlyCatName = TheSavedSearch.catName;
        this.TheSavedSearch =TheSavedSearch ;
    }
}

/*
 * Saved search: title, category id and name, category-only flag.
 */
package json;

public class SavedSearchJson {
    public String title;
    public long catId;
    public String catName;
    public boolean onlyCat;

    public SavedSearchJson() {
    }

    public SavedSearchJson(String title, long catId, String catName, boolean onlyCat) {
        this.title = title;
        this.catId = catId;
        // Null becomes empty; otherwise each occurrence of the fixed phrase is removed, so catName
        // is never null here.
        if (catName != null) {
            this.catName = catName.replace("جستجو در", "");
        } else {
            this.catName = "";
        }
        this.onlyCat = onlyCat;
    }
}

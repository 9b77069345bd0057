/*
 * An immutable snapshot of the fields onBackPressed needs to rebuild a category, list, favourites
 * or search screen.
 */
package formula;

/** The screen that a detail page was opened from, restored by back. */
public final class NavigationState {
    /**
     * Uses the same numbering as MainActivity.screenLevel; any other level restores home.
     */
    public final int screenLevel;
    public final String categoryName;
    public final String gradeFilter;
    public final String searchQuery;
    /**
     * The stage a list was loaded with; back reopens the subject list from this field, not from
     * gradeFilter.
     */
    public final String topicSource;
    public final int currentPage;
    public final int favoritesPage;
    /**
     * Scroll offset in pixels, applied again once the rebuilt screen is laid out.
     */
    public final int scrollY;

    public NavigationState(int screenLevel, String categoryName, String gradeFilter, String searchQuery,
                           String topicSource, int currentPage, int favoritesPage, int scrollY) {
        this.screenLevel = screenLevel;
        this.categoryName = categoryName;
        this.gradeFilter = gradeFilter;
        this.searchQuery = searchQuery;
        this.topicSource = topicSource;
        this.currentPage = currentPage;
        this.favoritesPage = favoritesPage;
        this.scrollY = scrollY;
    }
}

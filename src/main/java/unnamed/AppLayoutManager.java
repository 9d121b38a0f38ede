/*
 * Subclass of LinearLayoutManager that adds no members, so all layout behavior described below
 * comes from the library class.
 */
package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Layout manager of the main list. Search results are stacked from the end (field t of the
 * library class), which MainActivity reads as "filtering"; the adapter also uses the library's
 * visible-position lookups and isViewVisible.
 */
public final class AppLayoutManager extends LinearLayoutManager {
    public AppLayoutManager() {
        super();
    }
}

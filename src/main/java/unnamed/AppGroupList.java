/*
 * A named ArrayList type for one group's apps, adding no behavior of its own.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The apps of one group, in list order.
 */
public final class AppGroupList extends ArrayList<AppEntry> {
    public AppGroupList() {
        super();
    }
}

// Stand-in for androidx.room RoomDatabase: the registered callbacks.
package unnamed;

import java.util.ArrayList;

public class RoomDatabaseBase {
    public ArrayList callbacks;
}

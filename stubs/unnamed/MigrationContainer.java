// Stand-in for androidx.room RoomDatabase.MigrationContainer: start version -> (end version -> migration).
package unnamed;

import java.util.HashMap;
import java.util.TreeMap;

public class MigrationContainer {
    public final HashMap<Integer, TreeMap<Integer, SchemaMigration>> migrationsByVersion = new HashMap<>();
}

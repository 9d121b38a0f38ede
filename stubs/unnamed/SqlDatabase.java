// Stand-in for androidx.sqlite SupportSQLiteDatabase: the two calls the code makes.
package unnamed;

import android.database.Cursor;

public interface SqlDatabase {
    Cursor query(String sql);

    void execSQL(String sql);
}

/*
 * Creates and upgrades the SQLite schema from the TABLES array, the one description of every
 * table. createTables turns each entry into a CREATE TABLE IF NOT EXISTS statement and adds two
 * indexes on apps. onUpgrade reuses the same array to add whatever columns an older file lacks.
 * Adding a column therefore means appending one entry and raising the version given to the
 * constructor. SQLite's ALTER TABLE ADD COLUMN needs a default for NOT NULL columns, and every
 * entry here has one.
 */
package data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;

import dev.soldavo.android.netblocker.R;

import unnamed.AppLog;

/**
 * The database behind XProvider (netblocker.db, version 7). The tables whose counter XProvider
 * resets through sqlite_sequence are AUTOINCREMENT. Preferences are string pairs keyed by _key.
 * An upgrade from any older version creates what is missing and adds missing columns, so rows
 * and settings survive.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TAG = "DatabaseHelper: ";

    /** Table name, then "column type" pairs. The first column is the key. */
    private static final String[][] TABLES = {
        {"preference",
            "_key TEXT PRIMARY KEY NOT NULL",
            "value TEXT"},
        {"apps",
            "_id INTEGER PRIMARY KEY AUTOINCREMENT",
            "app_id INTEGER NOT NULL DEFAULT 0",
            "uid INTEGER NOT NULL DEFAULT -1",
            "name TEXT",
            "package TEXT NOT NULL DEFAULT ''",
            "summary TEXT",
            "is_system INTEGER NOT NULL DEFAULT 0",
            "is_launchable INTEGER NOT NULL DEFAULT 0",
            "app_group_id INTEGER NOT NULL DEFAULT -1",
            "use_vpn INTEGER NOT NULL DEFAULT 0",
            "blocked_wifi INTEGER NOT NULL DEFAULT 0",
            "blocked_mobile INTEGER NOT NULL DEFAULT 0",
            "user_id INTEGER NOT NULL DEFAULT 0",
            "is_expanded INTEGER NOT NULL DEFAULT 0",
            "selected_last_time INTEGER NOT NULL DEFAULT 0",
            "is_showing_warning INTEGER NOT NULL DEFAULT 0",
            "data_limit_bytes INTEGER NOT NULL DEFAULT 0",
            "data_limit_reached INTEGER NOT NULL DEFAULT 0"},
        {"profiles",
            "_id INTEGER PRIMARY KEY AUTOINCREMENT",
            "name TEXT NOT NULL DEFAULT ''",
            "type INTEGER NOT NULL DEFAULT 0",
            "value TEXT",
            "note TEXT",
            "updated_time INTEGER NOT NULL DEFAULT 0"},
        {"scheduler",
            "_id INTEGER PRIMARY KEY AUTOINCREMENT",
            "start_hour INTEGER NOT NULL DEFAULT -1",
            "start_minute INTEGER NOT NULL DEFAULT -1",
            "end_hour INTEGER NOT NULL DEFAULT -1",
            "end_minute INTEGER NOT NULL DEFAULT -1",
            "date_ms INTEGER NOT NULL DEFAULT 0",
            "date_day_of_week INTEGER NOT NULL DEFAULT 0",
            "days_of_week TEXT"},
        {"app_groups",
            "_id INTEGER PRIMARY KEY AUTOINCREMENT",
            "default_id INTEGER NOT NULL DEFAULT -3",
            "name TEXT",
            "uids TEXT",
            "is_expanded INTEGER NOT NULL DEFAULT 0",
            "updated_time INTEGER NOT NULL DEFAULT 0"},
    };

    /**
     * Kept for the string resource that names the first group in onCreate.
     */
    private final Context context;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        // The group that comes with the app: it lists uid -1, so it takes every app no other group names.
        db.execSQL("INSERT INTO app_groups (default_id, name, uids) VALUES (?, ?, ?)", new Object[]{-1, context.getString(R.string.other_apps), "-1"});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.w(TAG + "onUpgrade: " + oldVersion + ">" + newVersion);
        // Runs for any older version. Tables missing entirely are created first, so the column
        // pass below only finds gaps in tables that already existed.
        createTables(db);
        for (String[] table : TABLES) {
            HashSet<String> present = new HashSet<>();
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table[0] + ")", null)) {
                int nameColumn = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    present.add(cursor.getString(nameColumn));
                }
            }
            // Column 1 is the key, which every existing table already has.
            for (int i = 2; i < table.length; i++) {
                String column = table[i].substring(0, table[i].indexOf(' '));
                // Missing columns are added in array order with their full definition, so old rows
                // take the column's DEFAULT; data_limit_bytes becomes 0, for example.
                if (!present.contains(column)) {
                    db.execSQL("ALTER TABLE " + table[0] + " ADD COLUMN " + table[i]);
                }
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Newer columns are harmless to this version; keep the data.
        AppLog.w(TAG + "onDowngrade: " + oldVersion + ">" + newVersion);
    }

    /**
     * IF NOT EXISTS turns each statement into a no-op for tables and indexes already present,
     * which lets onUpgrade call this unconditionally.
     */
    private static void createTables(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table[0]).append(" (");
            // Joins the entries from index 1 with commas, so {"t", "a INT", "b TEXT"} becomes
            // CREATE TABLE IF NOT EXISTS t (a INT, b TEXT).
            for (int i = 1; i < table.length; i++) {
                if (i > 1) {
                    sql.append(", ");
                }
                sql.append(table[i]);
            }
            db.execSQL(sql.append(')').toString());
        }
        // These two indexes serve the uid=? and package=? selections of the apps store.
        db.execSQL("CREATE INDEX IF NOT EXISTS apps_uid ON apps (uid)");
        db.execSQL("CREATE INDEX IF NOT EXISTS apps_package ON apps (package)");
    }
}

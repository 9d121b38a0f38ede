/*
 * Exercises the app's content provider through a ContentResolver: insert, update, query and delete
 * on the preference, apps, profiles, scheduler and groups tables. Each insert returns a URI built
 * from the table path, the word insert and the row's key, and preference updates notify a URI that
 * carries the key and the new value. The tests also cover what is turned away: rows without their
 * key column, a second preference row for the same key, unknown paths, and how deletes with and
 * without a selection affect later ids.
 */
package dev.soldavo.android.netblocker.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.NetworkUsageProvider;

@RunWith(RobolectricTestRunner.class)
public class XProviderTest {
    /**
     * The provider authority all table URIs are built on.
     */
    private static final String BASE = "content://dev.example.android.netblocker.provider/";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Takes alternating column names and values; an odd count would index past the end of the
     * array.
     */
    private static ContentValues values(String... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            v.put(kv[i], kv[i + 1]);
        }
        return v;
    }

    /**
     * Returns null when the query matches no row, which the tests use to show a delete took
     * effect.
     */
    private String read(Uri uri, String column, String where, String... args) {
        try (Cursor c = resolver.query(uri, new String[]{column}, where, args, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        }
    }

    @Test
    public void eachTableIsWrittenAndReadThroughTheResolver() {
        // For preferences the key is the last path segment, and it selects the row in place of any
        // selection.
        Uri key = Uri.parse(BASE + "preference/display_mode");
        // The result URI carries both the key and the inserted value.
        assertEquals(BASE + "preference/insert/display_mode/1",
                resolver.insert(key, values("_key", "display_mode", "value", "1")).toString());
        assertEquals(1, resolver.update(key, values("value", "0"), null, null));
        assertEquals("0", read(key, "value", "ignored=?", "x")); // the key in the path selects
        // The last URI the resolver was notified with names the update, the key and the new value.
        java.util.List<?> notified = shadowOf(resolver).getNotifiedUris();
        assertEquals(BASE + "preference/update/display_mode/0",
                ((org.robolectric.shadows.ShadowContentResolver.NotifiedUri) notified.get(notified.size() - 1)).uri.toString());
        // Deletes through the key path remove the row whatever selection text is passed.
        assertEquals(1, resolver.delete(key, "ignored", null));
        assertNull(read(key, "value", null));

        // App rows are keyed by package, so the package is the last segment of the result URI.
        assertEquals(BASE + "apps/insert/com.example.a",
                resolver.insert(NetworkUsageProvider.APPS_URI, values("package", "com.example.a", "uid", "10100")).toString());
        assertEquals(1, resolver.update(NetworkUsageProvider.APPS_URI, values("use_vpn", "1"), "uid=?", new String[]{"10100"}));
        assertEquals("1", read(NetworkUsageProvider.APPS_URI, "use_vpn", "package=?", "com.example.a"));
        assertEquals(BASE + "profiles/insert/Work",
                resolver.insert(NetworkUsageProvider.PROFILES_URI, values("name", "Work", "value", "10100")).toString());
        assertEquals("10100", read(NetworkUsageProvider.PROFILES_URI, "value", "name=?", "Work"));
        // Rows without a natural key get their numeric id in the result URI.
        assertEquals(BASE + "scheduler/insert/1",
                resolver.insert(NetworkUsageProvider.SCHEDULER_URI, values("start_hour", "9", "days_of_week", "1,2")).toString());
        // Row 1 is the catch-all group the database comes with.
        assertEquals(BASE + "app_groups/insert/2",
                resolver.insert(NetworkUsageProvider.GROUPS_URI, values("name", "Games", "default_id", "-3")).toString());
        assertEquals("Games", read(NetworkUsageProvider.GROUPS_URI, "name", "_id=?", "2"));
        assertEquals(1, resolver.delete(NetworkUsageProvider.SCHEDULER_URI, "_id=?", new String[]{"1"}));
    }

    @Test
    public void rejectsUnknownUrisAndRowsWithoutTheirKey() {
        // Rows lacking the column their table is keyed on are refused with a null URI.
        assertNull(resolver.insert(NetworkUsageProvider.APPS_URI, values("name", "No package")));
        assertNull(resolver.insert(NetworkUsageProvider.PROFILES_URI, values("value", "1")));
        // The preference table path without a key segment refuses inserts and returns no cursor.
        assertNull(resolver.insert(NetworkUsageProvider.PREFERENCE_URI, values("_key", "k", "value", "v")));
        assertNull(resolver.query(NetworkUsageProvider.PREFERENCE_URI, null, null, null, null));
        // An unknown path gives a null insert and zero deleted rows instead of an exception.
        assertNull(resolver.insert(Uri.parse(BASE + "other"), values("package", "p")));
        assertEquals(0, resolver.delete(Uri.parse(BASE + "other"), null, null));

        Uri key = Uri.parse(BASE + "preference/k");
        resolver.insert(key, values("_key", "k", "value", "v"));
        // A second insert for a stored key is refused; changes to it go through update.
        assertNull(resolver.insert(key, values("_key", "k", "value", "w"))); // one row per key
        // An update that carries no value column changes nothing, so the stored value stays "v".
        assertEquals(0, resolver.update(key, values("_key", "k"), null, null)); // no value
        assertEquals("v", read(key, "value", null));
    }

    @Test
    public void deletingAWholeTableRestartsItsIds() {
        // Each entry pairs a table with a column to fill its rows.
        Object[][] tables = {{NetworkUsageProvider.SCHEDULER_URI, "start_hour"}, {NetworkUsageProvider.GROUPS_URI, "default_id"}};
        for (Object[] t : tables) {
            Uri table = (Uri) t[0];
            ContentValues row = values((String) t[1], "1");
            // Starts from an empty table so the ids below are predictable.
            resolver.delete(table, null, null);
            resolver.insert(table, row);
            resolver.insert(table, row);
            // Deleting row 2 with a selection leaves the id counter alone, so the next insert gets
            // 3.
            resolver.delete(table, "_id=?", new String[]{"2"}); // with a selection: ids go on
            assertEquals(table + "/insert/3", resolver.insert(table, row).toString());
            // Rows 1 and 3 remain, so the full delete counts 2.
            assertEquals(2, resolver.delete(table, null, null));
            // After a delete with no selection the ids start again at 1.
            assertEquals(table + "/insert/1", resolver.insert(table, row).toString());
        }
        // The apps table follows the same rule: after a full delete the next row gets id 1.
        resolver.insert(NetworkUsageProvider.APPS_URI, values("package", "a"));
        resolver.delete(NetworkUsageProvider.APPS_URI, null, null);
        resolver.insert(NetworkUsageProvider.APPS_URI, values("package", "b"));
        assertEquals("1", read(NetworkUsageProvider.APPS_URI, "_id", "package=?", "b"));
    }
}

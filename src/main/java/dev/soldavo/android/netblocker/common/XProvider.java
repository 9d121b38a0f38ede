/*
 * Content provider over the SQLite database "netblocker.db" (version 7) that routes each URI
 * through URI_MATCHER. Code 1 addresses one preference row by its _key, taken from the second path
 * segment, while codes 4 to 7 address the apps, profiles, scheduler and app_groups tables as a
 * whole. The table name is always the first path segment. Code 2 is registered, but no method
 * handles it, so it falls into each method's unknown-URI branch. Every method catches exceptions,
 * logs them and returns 0 or null, and only preference inserts and updates send change
 * notifications.
 */
package dev.soldavo.android.netblocker.common;

import unnamed.AppLog;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import unnamed.LogUtil;

import data.DatabaseHelper;
import data.NetworkUsageProvider;

public class XProvider extends ContentProvider {
    /**
     * -1 is UriMatcher.NO_MATCH; the authority and codes are added in the static block at the end
     * of the class.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(-1);
    public DatabaseHelper dbHelper;

    /**
     * SQLITE_SEQUENCE holds each AUTOINCREMENT table's last id, so deleting a table's row there
     * makes the next insert start again from 1.
     */
    public static void resetSequence(SQLiteDatabase database, String tableName) {
        database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = ?", new Object[]{tableName});
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            if (writableDatabase == null) {
                return 0;
            }
            switch (URI_MATCHER.match(uri)) {
                case 1:
                    // Deletes the one preference row whose _key equals the second path segment.
                    return writableDatabase.delete(uri.getPathSegments().get(0), "_key = ?", new String[]{uri.getPathSegments().get(1)});
                case 4:
                    count = writableDatabase.delete(uri.getPathSegments().get(0), selection, selectionArgs);
                    // The id counter is reset only for a delete with no selection, which empties
                    // the whole table, and only if rows were removed; for example, deleting all 5
                    // app rows means the next app insert gets id 1.
                    if (selection == null && count > 0) {
                        resetSequence(writableDatabase, "apps");
                    }
                    break;
                case 5:
                    count = writableDatabase.delete(uri.getPathSegments().get(0), selection, selectionArgs);
                    if (selection == null && count > 0) {
                        resetSequence(writableDatabase, "profiles");
                    }
                    break;
                case 6:
                    count = writableDatabase.delete(uri.getPathSegments().get(0), selection, selectionArgs);
                    if (selection == null && count > 0) {
                        resetSequence(writableDatabase, "scheduler");
                    }
                    break;
                case 7:
                    count = writableDatabase.delete(uri.getPathSegments().get(0), selection, selectionArgs);
                    if (selection == null && count > 0) {
                        resetSequence(writableDatabase, "app_groups");
                    }
                    break;
                default:
                    AppLog.w("XProvider:delete: unknown URI = " + uri);
                    return 0;
            }
            return count;
        } catch (Exception e) {
            LogUtil.logError("XProvider:delete: failed: ", e);
            // Returns the count reached before the failure: 0 if the delete itself threw, or the
            // number deleted if only the sequence reset threw.
            return count;
        }
    }

    @Override
    public final String getType(Uri uri) {
        // No MIME types are reported for any URI.
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            if (writableDatabase == null) {
                return null;
            }
            int match = URI_MATCHER.match(uri);
            if (match == 1) {
                String key = contentValues.getAsString("_key");
                String value = contentValues.getAsString("value");
                // insert returns -1 on failure; on success the returned URI embeds the key and
                // value, such as .../insert/k/v, and observers of that URI are notified.
                if (writableDatabase.insert(uri.getPathSegments().get(0), null, contentValues) >= 0) {
                    Uri changeUri = Uri.parse(NetworkUsageProvider.preferenceUri.toString() + "/insert/" + key + "/" + value);
                    getContext().getContentResolver().notifyChange(changeUri, null);
                    return changeUri;
                }
                return null;
            } else if (match != 4) {
                if (match != 5) {
                    if (match != 6) {
                        if (match != 7) {
                            AppLog.w("XProvider:insert: unknown URI = " + uri);
                            return null;
                        }
                        // app_groups and scheduler results carry the new row id, while profiles
                        // carry the name and apps the package.
                        long rowId = writableDatabase.insert(uri.getPathSegments().get(0), null, contentValues);
                        if (rowId >= 0) {
                            return Uri.parse(NetworkUsageProvider.appGroupsUri.toString() + "/insert/" + rowId);
                        }
                        return null;
                    }
                    long rowId = writableDatabase.insert(uri.getPathSegments().get(0), null, contentValues);
                    if (rowId >= 0) {
                        return Uri.parse(NetworkUsageProvider.schedulerUri.toString() + "/insert/" + rowId);
                    }
                    return null;
                }
                String name = contentValues.getAsString("name");
                // A profile without a name is not inserted and yields null; the same holds below
                // for an app without a package.
                if (name != null && writableDatabase.insert(uri.getPathSegments().get(0), null, contentValues) >= 0) {
                    return Uri.parse(NetworkUsageProvider.profilesUri.toString() + "/insert/" + name);
                }
                return null;
            } else {
                String packageName = contentValues.getAsString("package");
                if (packageName != null && writableDatabase.insert(uri.getPathSegments().get(0), null, contentValues) >= 0) {
                    return Uri.parse(NetworkUsageProvider.appsUri.toString() + "/insert/" + packageName);
                }
                return null;
            }
        } catch (Exception e) {
            LogUtil.logError("XProvider:insert: failed: ", e);
            return null;
        }
    }

    @Override
    public final boolean onCreate() {
        Context context = getContext();
        if (context != null) {
            this.dbHelper = new DatabaseHelper(context, "netblocker.db", null, 7);
            return true;
        }
        // Returns true even with no context; dbHelper then stays null, and every later call fails
        // inside its try block and returns 0 or null.
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
            if (readableDatabase == null) {
                return null;
            }
            int match = URI_MATCHER.match(uri);
            if (match != 1) {
                if (match != 4 && match != 5 && match != 6 && match != 7) {
                    AppLog.w("XProvider:query: unknown URI = " + uri);
                    return null;
                }
                // Table queries pass the caller's projection, selection and sort order through,
                // with no grouping.
                return readableDatabase.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
            }
            // A single-key query ignores the caller's projection and selection and returns every
            // column of that row.
            return readableDatabase.query(uri.getPathSegments().get(0), null, "_key=?", new String[]{uri.getPathSegments().get(1)}, null, null, sortOrder);
        } catch (Exception e) {
            LogUtil.logError("XProvider:query: failed: ", e);
            return null;
        }
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int count = 0;
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            if (writableDatabase == null) {
                return 0;
            }
            int match = URI_MATCHER.match(uri);
            if (match == 1) {
                String key = uri.getPathSegments().get(1);
                String value = contentValues.getAsString("value");
                // A key row is updated only when the values include "value"; with none, nothing
                // changes and 0 is returned, and a notification is sent only when at least one row
                // changed.
                if (value != null && (count = writableDatabase.update(uri.getPathSegments().get(0), contentValues, "_key=?", new String[]{key})) > 0) {
                    Uri changeUri = Uri.parse(NetworkUsageProvider.preferenceUri.toString() + "/update/" + uri.getPathSegments().get(1) + "/" + value);
                    getContext().getContentResolver().notifyChange(changeUri, null);
                }
            } else if (match != 4) {
                if (match != 5 && match != 6 && match != 7) {
                    AppLog.w("XProvider:update: unknown URI = " + uri);
                    return 0;
                }
                // Table updates return the number of changed rows and send no notification.
                return writableDatabase.update(uri.getPathSegments().get(0), contentValues, selection, selectionArgs);
            } else {
                return writableDatabase.update(uri.getPathSegments().get(0), contentValues, selection, selectionArgs);
            }
            return count;
        } catch (Exception e) {
            LogUtil.logError("XProvider:update: failed: ", e);
            return count;
        }
    }

    static {
        // "*" matches exactly one segment, so a preference key must be a single path segment, read
        // back as get(1).
        URI_MATCHER.addURI("dev.example.android.netblocker.provider", "preference/*", 1);
        URI_MATCHER.addURI("dev.example.android.netblocker.provider", "preference", 2);
        URI_MATCHER.addURI("dev.example.android.netblocker.provider", "apps", 4);
        URI_MATCHER.addURI("dev.example.android.netblocker.provider", "profiles", 5);
        URI_MATCHER.addURI("dev.example.android.netblocker.provider", "scheduler", 6);
        URI_MATCHER.addURI("dev.example.android.netblocker.provider", "app_groups", 7);
    }
}

// Stand-in for androidx.work WorkDatabase_Impl (Room-generated WorkManager database).
package androidx.work.impl;

import unnamed.RoomDatabaseBase;

/**
 * An empty body, without the DAO accessors that Room generates.
 */
public class WorkDatabase_Impl extends RoomDatabaseBase {
}

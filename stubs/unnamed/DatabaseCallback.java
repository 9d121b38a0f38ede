// Stand-in for androidx.room RoomDatabase.Callback.
package unnamed;

public class DatabaseCallback {
}

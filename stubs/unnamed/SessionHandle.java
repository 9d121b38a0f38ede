// Stand-in for androidx.sqlite SupportSQLiteOpenHelper.
package unnamed;

public interface SessionHandle {
}

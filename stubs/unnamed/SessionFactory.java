// Stand-in for androidx.sqlite SupportSQLiteOpenHelper.Factory (as wrapped by Room): creates an open helper.
package unnamed;

public interface SessionFactory {
    SessionHandle createSession();
}

// Stand-in for androidx.sqlite SupportSQLiteOpenHelper.Configuration: name, version and context.
package unnamed;

import android.content.Context;

public class SessionConfig {
    public Context context;
    public String name;
    public int version;
}

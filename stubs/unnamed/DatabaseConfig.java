// Stand-in for androidx.room DatabaseConfiguration: migrations and the destructive-migration settings.
package unnamed;

public class DatabaseConfig {
    public MigrationContainer migrations = new MigrationContainer();
    public boolean allowDestructiveOnDowngrade;
    public boolean requireMigration = true;
}

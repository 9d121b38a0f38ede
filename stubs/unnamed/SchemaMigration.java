// Stand-in for androidx.room Migration: one schema step.
package unnamed;

public interface SchemaMigration {
    void migrate(SqlDatabase db);
}

// Stand-in for androidx.room RoomOpenHelper.ValidationResult.
package unnamed;

/**
 * Schema check outcome with its expected-schema message.
 */
public class SchemaCheckResult {
    public final boolean isValid;
    public final String expected;

    public SchemaCheckResult(boolean isValid, String expected) {
        this.isValid = isValid;
        this.expected = expected;
    }
}

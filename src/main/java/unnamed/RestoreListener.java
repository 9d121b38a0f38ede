/*
 * Single-method callback carrying the profile the user chose to apply.
 */
package unnamed;

/**
 * Told when the user picks a profile to apply on the settings screen.
 */
public interface RestoreListener {
    void onRestoreRequested(ProfileResult profile);
}

/*
 * Holds a SettingsHolder so profile-restore handling can reach the settings activity through it.
 */
package unnamed;

/**
 * Target of the settings screen's profile listener: AppEventHandler.onRestoreRequested reaches the
 * settings activity through parent.
 */
public final class RestoreHandler {
    public final SettingsHolder parent;

    public RestoreHandler(SettingsHolder parent) {
        this.parent = parent;
    }
}

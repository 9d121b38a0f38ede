/*
 * Adds a list type to ProfileSetting; note is always null and time always 0, because the
 * constructor passes them.
 */
package unnamed;

/**
 * One row of the profile list: a stored profile (id, name, blocked uids) with its type (the kind
 * of profile list it belongs to; names are unique per type). Picking it applies it as a
 * ProfileSetting.
 */
public class Profile extends ProfileSetting {
    public final int type;

    public Profile(long id, String name, String value, int type) {
        super(id, name, value, null, 0L);
        this.type = type;
    }
}

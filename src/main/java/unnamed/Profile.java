package unnamed;

/**
 * One row of the profile list: its database id, its name and its type (the kind of profile list
 * it belongs to; names are unique per type).
 */
public class Profile {
    public final long id;
    public String name;
    public final int type;

    public Profile(long id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }
}

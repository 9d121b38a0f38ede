/*
 * Callback contract that takes the new name once a rename is accepted.
 */
package unnamed;

/**
 * Rename dialog result: the accepted new name.
 */
public interface NameChangeListener {
    void setName(String name);
}

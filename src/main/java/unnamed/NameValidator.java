/*
 * Callback contract asked whether a candidate name is already taken.
 */
package unnamed;

/**
 * Rename dialog check: whether another profile already uses a name.
 */
public interface NameValidator {
    boolean checkNameExists(String name);
}

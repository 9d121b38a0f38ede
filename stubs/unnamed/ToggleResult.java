// Stand-in for an unidentified library (probably Google Mobile Ads) ToggleResult: the result a ToggleController waits for.
package unnamed;

public class ToggleResult {
}

// Stand-in for appcompat R.styleable.AppCompatTextView (index 14 = emojiCompatEnabled). Without appcompat the
// attribute ids are unknown, so every entry is 0 (no attribute matches).
package unnamed;

public final class Styleables {
    public static final int[] EMOJI_EDIT_TEXT = new int[15];

    private Styleables() {
    }
}

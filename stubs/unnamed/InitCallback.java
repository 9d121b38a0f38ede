// Stand-in for emoji2 EmojiCompat.InitCallback.
package unnamed;

public abstract class InitCallback {
}

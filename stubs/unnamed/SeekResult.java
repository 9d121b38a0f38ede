// Stand-in for ExoPlayer BinarySearchSeeker.TimestampSearchResult: the app seeks in no media, so it carries nothing.
package unnamed;

public final class SeekResult {
    /**
     * Null here, whereas ExoPlayer's no-timestamp result is a real instance.
     */
    public static final SeekResult NO_RESULT = null;

    public SeekResult(int type, long timestampToUpdate, long bytePositionToUpdate) {
    }
}

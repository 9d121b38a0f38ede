// Stand-in for ExoPlayer BinarySearchSeeker.TimestampSeeker (as used by the PS extractor).
package unnamed;

import java.io.IOException;

public interface TimestampSearcher {
    SeekResult seekMpegPs(ExtractorSource input, long targetTime) throws IOException;

    void reset();
}

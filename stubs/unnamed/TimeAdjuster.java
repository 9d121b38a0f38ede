// Stand-in for ExoPlayer TimestampAdjuster: turns a 90 kHz timestamp into microseconds.
package unnamed;

public class TimeAdjuster {
    public long adjust(long pts90kHz) {
        // No offset or wraparound, unlike ExoPlayer's adjustTsTimestamp.
        return pts90kHz * 1000000L / 90000L;
    }
}

// Stand-in for ExoPlayer PsDurationReader.readScrValueFromPack: the app reads no MPEG-2 packs, so it reads nothing.
package unnamed;

public final class ScrParser {
    private ScrParser() {
    }

    public static long readScr(ParsableBytes buffer) {
        // Always 0 here, whereas ExoPlayer decodes the pack's SCR or gives C.TIME_UNSET.
        return 0L;
    }
}

// Stand-in for ExoPlayer PsDurationReader.readScrValueFromPack: the 90 kHz SCR of a pack header, position unchanged.
package unnamed;

public final class ScrParser {
    /** C.TIME_UNSET: no SCR could be read. */
    public static final long UNSET = -9223372036854775807L;

    private ScrParser() {
    }

    public static long readScr(ParsableBytes buffer) {
        if (buffer.bytesLeft() < 9) {
            return UNSET;
        }
        byte[] scr = new byte[9];
        System.arraycopy(buffer.data, buffer.position, scr, 0, 9);
        // The marker bits of an MPEG-2 pack header must be set.
        if ((scr[0] & 0xC4) != 0x44 || (scr[2] & 0x04) != 0x04 || (scr[4] & 0x04) != 0x04
                || (scr[5] & 0x01) != 0x01 || (scr[8] & 0x03) != 0x03) {
            return UNSET;
        }
        return ((scr[0] & 0x38L) >> 3) << 30
                | (scr[0] & 0x03L) << 28
                | (scr[1] & 0xFFL) << 20
                | ((scr[2] & 0xF8L) >> 3) << 15
                | (scr[2] & 0x03L) << 13
                | (scr[3] & 0xFFL) << 5
                | (scr[4] & 0xF8L) >> 3;
    }
}

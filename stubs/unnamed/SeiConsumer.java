// Stand-in for media player (ExoPlayer) SeiConsumer: CeaUtil.consume (caption SEI payloads).
package unnamed;

public final class SeiConsumer {
    private SeiConsumer() {
    }

    /** The stand-in decodes no captions: the payload is dropped. */
    public static void consume(long presentationTimeUs, ParsableBytes data, OutputTrack[] outputs) {
    }
}

// Stand-in for media player (ExoPlayer) TimedPayloadConsumer: ReorderingBufferQueue.OutputConsumer.
package unnamed;

public interface TimedPayloadConsumer {
    void writeBytes(long presentationTimeUs, ParsableBytes data);
}

// Stand-in for an ExoPlayer event posted by VideoRendererEventListener.EventDispatcher (also named DispatchEvent).
package unnamed;

public interface Callback {
}

// Stand-in for a Google Mobile Ads dependency provider of the event sink.
package unnamed;

public interface EventSinkProvider {
    EventSink provide();
}

// Stand-in for Google Mobile Ads ListenerAction: a listener-set event.
package unnamed;

public interface ListenerAction {
    void dispatch(Object listener);
}

// Stand-in for Google Mobile Ads AppEventReceiver: AppEventListener.
package unnamed;

public interface AppEventReceiver {
    void onAppEvent(AppEventData data);
}

// Stand-in for Google Mobile Ads AppEventData: an app event handed to AppEventReceiver.
package unnamed;

public class AppEventData {
}

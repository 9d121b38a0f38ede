// Stand-in for the Google Mobile Ads remote client factory.
package unnamed;

public class ClientFactory {
}

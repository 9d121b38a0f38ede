// Stand-in for Google Mobile Ads (Dagger javax.inject.Provider) ValueProvider: Provider.get.
package unnamed;

public interface ValueProvider {
    Object get();
}

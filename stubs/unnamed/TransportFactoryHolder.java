// Stand-in for Google datatransport TransportFactoryImpl: supported encodings, destination and runtime.
package unnamed;

import java.util.Set;

public class TransportFactoryHolder {
    public Set<Encoding> supportedEncodings;
    public TransportTarget target;
    public TransportHub hub;
}

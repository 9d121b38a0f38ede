// Stand-in for Google datatransport TransportContext (where entries would be sent).
package unnamed;

public class TransportTarget {
}

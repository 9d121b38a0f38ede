// Stand-in for one of Play Billing's log event messages (protobuf-lite); no field is read by the code.
package unnamed;

public class InAppEvent {
}

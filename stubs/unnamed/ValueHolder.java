// Stand-in for an unidentified library ValueHolder: a holder whose value DispatchRunnable kind 1 sets.
package unnamed;

public class ValueHolder {
    public Object value;
}

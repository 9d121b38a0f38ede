// Stand-in for Guava Node: MoreObjects.ToStringHelper.ValueHolder (one linked value).
package unnamed;

public final class Node {
    public Object value;
    public Node next;
}

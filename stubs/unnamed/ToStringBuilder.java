// Stand-in for Guava ToStringBuilder: MoreObjects.ToStringHelper (class name followed by a list of values).
package unnamed;

public final class ToStringBuilder {
    private final String className;
    private final Node head = new Node();
    public Object tail = head;

    public ToStringBuilder(String className) {
        this.className = className;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(className).append('{');
        String sep = "";
        for (Node n = head.next; n != null; n = n.next) {
            sb.append(sep).append(n.value);
            sep = ", ";
        }
        return sb.append('}').toString();
    }
}

// Stand-in for androidx RecyclerView ChangeRecord: DefaultItemAnimator.ChangeInfo.
package unnamed;

public class ChangeRecord {
    public ItemHolder oldHolder;
    public ItemHolder newHolder;
    public float fromX;
    public float fromY;
    public float toX;
    public float toY;
}

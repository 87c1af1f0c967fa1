/*
 * Describes one RecyclerView change as a value. The static factories fix the kind and fill in the
 * fields, and the adapters' notifyItemUpdate reads them back to pick the matching notify call.
 * Nothing changes the fields after construction.
 */
package be.jalrato.daisyonlineandroid.framework.ui.list;

public class ListUpdate {

    /**
     * Stored as the target of every update except MOVE, which is the only kind whose target is
     * read.
     */
    private static final int INVALID_POSITION = -1;

    private Type type;
    private int position;
    private int targetPosition;
    private int count;

    private ListUpdate(Type type, int position, int targetPosition, int count) {
        this.type = type;
        this.position = position;
        this.targetPosition = targetPosition;
        this.count = count;
    }

    /**
     * The single-position overloads below pass a count of 1, so insert(3) covers row 3 only.
     */
    public static ListUpdate insert(int position, int count) {
        return new ListUpdate(Type.INSERT, position, INVALID_POSITION, count);
    }

    public static ListUpdate insert(int position) {
        return insert(position, 1);
    }

    public static ListUpdate change(int position, int count) {
        return new ListUpdate(Type.CHANGE, position, INVALID_POSITION, count);
    }

    public static ListUpdate change(int position) {
        return change(position, 1);
    }

    public static ListUpdate remove(int position, int count) {
        return new ListUpdate(Type.REMOVE, position, INVALID_POSITION, count);
    }

    public static ListUpdate remove(int position) {
        return remove(position, 1 );
    }

    /**
     * Count is 0 here because a move notification takes a source and a target, not a range.
     */
    public static ListUpdate move(int position, int targetPosition) {
        return new ListUpdate(Type.MOVE, position, targetPosition, 0);
    }

    public Type getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public int getTargetPosition() {
        return targetPosition;
    }

    public int getCount() {
        return count;
    }

    public enum Type {
        INSERT,
        CHANGE,
        REMOVE,
        MOVE
    }
}

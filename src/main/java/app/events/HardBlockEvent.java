/*
 * Immutable event carrying one blocked flag; two events are equal when their flags match.
 */
package app.events;

public final class HardBlockEvent {

    public final boolean blocked;

    public HardBlockEvent(boolean blocked) {
        this.blocked = blocked;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof HardBlockEvent) && this.blocked == ((HardBlockEvent) obj).blocked;
    }

    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false.
        return Boolean.hashCode(this.blocked);
    }

    public final String toString() {
        return "HardBlockEvent(blocked=" + this.blocked + ")";
    }
}

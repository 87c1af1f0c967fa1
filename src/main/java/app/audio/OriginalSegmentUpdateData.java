/*
 * Immutable value recording, for one original segment index, a duration before and after a change
 * (milliseconds, per the field names). Equality, hashing and the text form all use the same three
 * ints.
 */
package app.audio;

import app.navigation2.TextUtil2;

import util.HashCodeUtils;

public final class OriginalSegmentUpdateData {
    public final int newDurationMs;
    public final int oldDurationMs;
    public final int originalSegmentIndex;

    /**
     * Checks index, then old duration, then new duration, returning false at the first mismatch,
     * so two instances are equal only when all three ints match.
     */
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof OriginalSegmentUpdateData)) return false;
        OriginalSegmentUpdateData originalsegmentupdatedata = (OriginalSegmentUpdateData)obj;
        if(originalSegmentIndex != originalsegmentupdatedata.originalSegmentIndex) return false;
        if(oldDurationMs != originalsegmentupdatedata.oldDurationMs) return false;
        return newDurationMs == originalsegmentupdatedata.newDurationMs;
    }

    public final int hashCode() {
        // The new duration is added to what HashCodeUtils.combineHash builds from the old duration
        // and 31 times the index, so all three fields feed the hash, as equals requires.
        return Integer.hashCode(newDurationMs) + HashCodeUtils.combineHash(oldDurationMs, Integer.hashCode(this.originalSegmentIndex) * 31, 31);
    }

    public final String toString() {
        // Fields print in parameter order; TextUtil2.appendIntAndChar adds the last int and the
        // closing ')' and its result is returned as the whole string.
        StringBuilder stringbuilder = new StringBuilder("OriginalSegmentUpdateData(originalSegmentIndex=");
        stringbuilder.append(originalSegmentIndex);
        stringbuilder.append(", oldDurationMs=");
        stringbuilder.append(oldDurationMs);
        stringbuilder.append(", newDurationMs=");
        return TextUtil2.appendIntAndChar(stringbuilder, newDurationMs, ')');
    }

    /**
     * Parameters run index, old, new, the reverse of the field declaration order, so positional
     * callers must follow this signature and not the field list.
     */
    public OriginalSegmentUpdateData(int originalSegmentIndex, int oldDurationMs, int newDurationMs) {
        this.originalSegmentIndex = originalSegmentIndex;
        this.oldDurationMs = oldDurationMs;
        this.newDurationMs = newDurationMs;
    }
}

/*
 * Immutable reply pairing a seek state id with an approximate elapsed time in milliseconds. Two
 * replies are equal only when both ints match.
 */
package app.audio;

import app.navigation2.TextUtil2;

public final class SyncMediaSetInitialStateResponse {
    public final int approximateElapsedTimeMs;
    public final int seekStateId;

    public final boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof SyncMediaSetInitialStateResponse)) return false;
        SyncMediaSetInitialStateResponse syncmediasetinitialstateresponse = (SyncMediaSetInitialStateResponse)object;
        // The seek state id is compared first; the elapsed time is checked only when the ids
        // agree.
        if(seekStateId != syncmediasetinitialstateresponse.seekStateId) return false;
        return approximateElapsedTimeMs == syncmediasetinitialstateresponse.approximateElapsedTimeMs;
    }

    public final int hashCode() {
        // Hash is elapsed + 31 * seekStateId, e.g. seekStateId 3 and elapsed 1000 give 1093.
        return Integer.hashCode(approximateElapsedTimeMs) + Integer.hashCode(seekStateId) * 31;
    }

    public final String toString() {
        StringBuilder stringbuilder = new StringBuilder("SyncMediaSetInitialStateResponse(seekStateId=");
        stringbuilder.append(seekStateId);
        stringbuilder.append(", approximateElapsedTimeMs=");
        return TextUtil2.appendIntAndChar(stringbuilder, approximateElapsedTimeMs, ')');
    }

    /**
     * seekStateId comes first here, the reverse of the field declaration order; both are ints, so
     * swapped arguments compile unnoticed.
     */
    public SyncMediaSetInitialStateResponse(int seekStateId, int approximateElapsedTimeMs) {
        this.seekStateId = seekStateId;
        this.approximateElapsedTimeMs = approximateElapsedTimeMs;
    }
}

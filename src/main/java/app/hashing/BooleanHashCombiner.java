/*
 * One step of a running hash: it adds value to the boolean's hash, then multiplies.
 */
package app.hashing;

public final class BooleanHashCombiner {

    public static int combineHash(boolean previousHash, int value, int multiplier) {
        // For true (hash 1231), value 0 and multiplier 31, this gives (1231 + 0) * 31 = 38161.
        return (Boolean.hashCode(previousHash) + value) * multiplier;
    }

}

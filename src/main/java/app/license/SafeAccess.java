package app.license;

/**
 * Stand-in: the decoder of the hidden strings is not part of these sources. Both methods hand
 * their input back unchanged, so nothing is decoded.
 */
final class SafeAccess {

    private SafeAccess() {
    }

    static String getSafeString1(String value) {
        return value;
    }

    static String getSafeString2(String value, String key) {
        return value;
    }
}

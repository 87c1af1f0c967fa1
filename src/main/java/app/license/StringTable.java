/*
 * Holds thirteen string constants filled once in the static initializer. Each comes from decoding
 * a UTF-8 byte array, passing that string and a key to SafeAccess.getSafeString2, then passing the
 * result through SafeAccess.getSafeString1. The first ten use key and the last three use key2, and
 * each key is itself built with getSafeString1 from its own bytes. The named fields at the bottom
 * only alias the numbered ones.
 */
package app.license;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public final class StringTable {

    public static final String stringKey1;
    public static final String stringKey10;
    public static final String stringKey11;
    public static final String stringKey12;
    public static final String stringKey13;
    public static final String stringKey2;
    public static final String stringKey3;
    public static final String stringKey4;
    public static final String stringKey5;
    public static final String stringKey6;
    public static final String stringKey7;
    public static final String stringKey8;
    public static final String stringKey9;

    static {
        byte[] bytes = {};
        // Kotlin's Charsets.UTF_8 is the standard UTF-8 charset; every byte array in this block is
        // decoded with it.
        Charset charset = Charsets.UTF_8;
        // key must be computed before any stringKeyN, since all of stringKey1 to stringKey10 take
        // it as the second argument of getSafeString2.
        String key = SafeAccess.getSafeString1(new String(bytes, charset));
        stringKey1 = SafeAccess.getSafeString1(SafeAccess.getSafeString2(new String(new byte[]{}, charset), key));
        stringKey2 = SafeAccess.getSafeString1(SafeAccess.getSafeString2(new String(new byte[]{}, charset), key));
        stringKey3 = SafeAccess.getSafeString1(SafeAccess.getSafeString2(new String(new byte[]{}, charset), key));
        SafeAccess.getSafeString1(SafeAccess.getSafeString2(new String(new byte[]{}, charset), key));
        stringKey4 = SafeAccess.getSafeString1(SafeAccess.getSafeString2(new String(new byte[]{}, charset), key));
        stringKey5 = SafeAccess.getSafeString1(SafeAccess.getSafeString2(new String(new byte[]{}, charset), key));
        stringKey6 = SafeAccess.getSafeString1(SafeAccess.getSafeString2(new String(new byte[]{}, charset), key));
        stringKey7 = SafeAccess.getSafeString1(SafeAccess.getSafeString2(new String(new byte[]{}, charset), key));
        stringKey8 = SafeAccess.getSafeString1(SafeAccess.getSafeString2(new String(new byte[]{}, charset), key));
        stringKey9 = SafeAccess.getSafeString1(SafeAccess.getSafeString2(new String(new byte[]{}, charset), key));
        stringKey10 = SafeAccess.getSafeString1(SafeAccess.getSafeString2(new String(new byte[]{}, charset), key));
        // A second key built the same way; only stringKey11 to stringKey13 use it.
        String key2 = SafeAccess.getSafeString1(new String(new byte[]{}, charset));
        stringKey11 = SafeAccess.getSafeString1(SafeAccess.getSafeString2(new String(new byte[]{}, charset), key2));
        stringKey12 = SafeAccess.getSafeString1(SafeAccess.getSafeString2(new String(new byte[]{}, charset), key2));
        stringKey13 = SafeAccess.getSafeString1(SafeAccess.getSafeString2(new String(new byte[]{}, charset), key2));
    }

    // The names the callers read. Which stringKeyN holds which of them is not known from the
    // sources; the hidden bytes are empty in this tree.
    public static final String ivBase64 = stringKey1;
    /**
     * These aliases, like ivBase64 above, sit after the static block so each stringKeyN is already
     * assigned when copied; Java rejects reading a blank final before its assignment.
     */
    public static final String keyPassword = stringKey2;
    public static final String saltBase64 = stringKey3;
    public static final String apiBaseUrl = stringKey4;
    public static final String licenseCheckPath = stringKey5;
    public static final String sessionPath = stringKey6;
    public static final String buildConfigFieldName = stringKey7;
    public static final String prefsName = stringKey8;
    public static final String licensePrefKey = stringKey9;
    public static final String apiKeyPrefKey = stringKey10;
    /**
     * The last three aliases draw on the fields derived with key2.
     */
    public static final String flushQueueScript = stringKey11;
    public static final String blockScript = stringKey12;
    public static final String unblockScript = stringKey13;
}

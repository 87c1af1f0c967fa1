/*
 * Encrypts and decrypts strings with AES-GCM under one process-wide 256-bit key. initialize must
 * run first. It loads the Base64 key from the private preferences or, on the first run, generates
 * one and stores it, and it sets the static secretKey that both safeEncrypt and safeDecrypt read.
 * Each encrypted value is Base64, without line wraps, of a fresh 12-byte IV followed by the
 * ciphertext and its 16-byte tag, and safeDecrypt splits that layout apart again.
 */
package be.jalrato.daisyonlineandroid.app.core.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM for values stored in the database. The safe methods pass null through and return null
 * instead of throwing.
 */
public class Cryptography {

    private static final String PREFERENCES = "cryptography";
    private static final String PREFERENCE_KEY = "key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH = 128;

    /**
     * Null until initialize succeeds. Every encrypt and decrypt uses this one key, so values
     * stored earlier decrypt only while the same stored key is loaded.
     */
    private static SecretKey secretKey;

    // Key made once and kept in private SharedPreferences, not the Android Keystore: Robolectric has no AndroidKeyStore provider.
    public static void initialize(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String stored = preferences.getString(PREFERENCE_KEY, null);
        try {
            if (stored == null) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                SecretKey key = generator.generateKey();
                preferences.edit().putString(PREFERENCE_KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).apply();
                secretKey = key;
            } else {
                secretKey = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    public static String safeEncrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV is made on each call, so the same text encrypts to a different
            // output each time, and GCM never meets a repeated IV under this key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(TAG_LENGTH, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Example: "abc" is 3 UTF-8 bytes, doFinal returns 3 + 16 = 19 bytes, and the result
            // is 12 + 19 = 31 bytes, which Base64 turns into 44 characters.
            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String safeDecrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is taken from bytes 0 to 11 of the decoded value, and doFinal decrypts the
            // rest and checks its tag. A value shorter than the IV, bad Base64, a changed byte or
            // a missing key ends in the catch and returns null.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(TAG_LENGTH, data, 0, IV_LENGTH));
            byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}

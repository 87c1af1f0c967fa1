package org.conscrypt;

import java.security.Provider;
import java.security.Security;

/**
 * Test stand-in for Conscrypt, whose native library is built for Android devices only. The test
 * classes come first on the class path, so where the app puts Conscrypt first among the security
 * providers it gets the JVM's own TLS provider, which is already installed.
 */
public final class Conscrypt {
    private Conscrypt() {
    }

    public static Provider newProvider() {
        return Security.getProvider("SunJSSE");
    }
}

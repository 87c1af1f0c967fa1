package com.telnetro.readingsystem.base;

import com.telnetro.core.drm.XmlEncryptionEntry;
import com.telnetro.core.io.base.ResourceMetadata;

/**
 * Decrypts resources listed in META-INF/encryption.xml whose algorithm equals {@link #getName()}.
 */
public interface EncryptionMethod {
    /**
     * The algorithm url this method handles, as in EncryptionMethod/@Algorithm.
     */
    String getName();

    byte[] decrypt(byte[] encryptedBytes, ResourceMetadata encryptedResourceMetadata, XmlEncryptionEntry xmlEncryptionEntry);
}

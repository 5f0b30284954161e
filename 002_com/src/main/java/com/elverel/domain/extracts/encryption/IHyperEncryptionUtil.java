package com.elverel.domain.extracts.encryption;

import com.vallalor.keymanagement.keys.IKey;
import com.elverel.nativeapi.session.IVqlSessionId;

import java.io.File;

/**
 * Fetches the keys extracts are encrypted with and applies them to extract files.
 */
public interface IHyperEncryptionUtil {
    IKey retrieveEncryptionKey(int siteId, String keyId);

    String formatEncryptionKeyConnectionProperty(IKey key);

    void decryptFile(File encryptedExtract, IKey encryptionKey, File destUnencrypedExtract, IVqlSessionId vqlSessionId);
}

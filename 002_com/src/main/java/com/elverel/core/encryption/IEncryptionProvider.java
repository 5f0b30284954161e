package com.elverel.core.encryption;

import java.util.List;

/**
 * What the server's cryptography offers to clients that encrypt data for it.
 */
public interface IEncryptionProvider
{
    /**
     * The symmetric algorithms a client may encrypt a keychain with before it sends the keychain's
     * key encrypted with the session's RSA public key (see
     * {@link IEncryptedAttributesService#decryptKeychain}).
     */
    List<EncryptionAlgorithmSelector.Algorithm> getSupportedSymmetricAlgorithms();
}

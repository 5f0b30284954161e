/*
 * Reports AES-GCM with a 256-bit key as the only symmetric algorithm clients may use to encrypt a
 * keychain for the server.
 */
package com.elverel.core.encryption;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Offers the one symmetric algorithm {@link EncryptedAttributesService#decryptKeychain} reads.
 */
@Component
public class EncryptionProvider implements IEncryptionProvider
{
    @Override
    public List<EncryptionAlgorithmSelector.Algorithm> getSupportedSymmetricAlgorithms()
    {
        // The list is immutable and has exactly one entry, so callers cannot add choices to it.
        return Collections.singletonList(EncryptionAlgorithmSelector.Algorithm.AES_GCM_256);
    }
}

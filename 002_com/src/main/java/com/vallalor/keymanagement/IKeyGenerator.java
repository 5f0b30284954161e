package com.vallalor.keymanagement;

import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.encryption.EncryptionParameters;
import com.vallalor.keymanagement.exceptions.InvalidRequestException;

/**
 * Makes keys and keeps them.
 */
public interface IKeyGenerator {

    /** A new key for the context's site, kept under a new id. */
    KeyGenerationResult generateCryptoKey(AuthorizationContext context, EncryptionParameters parameters)
            throws InvalidRequestException;
}

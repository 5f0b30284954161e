package com.vallalor.keymanagement;

import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.exceptions.InvalidRequestException;
import com.vallalor.keymanagement.keys.IKey;
import com.vallalor.keymanagement.keys.KeyID;

/**
 * Fetches kept keys.
 */
public interface IKeyRetriever {

    /**
     * The key of the id.
     *
     * @throws InvalidRequestException if there is no such key of the context's site
     */
    IKey getCryptoKey(AuthorizationContext context, KeyID keyID) throws InvalidRequestException;
}

// Stands in for the key management service that keeps the sites' encryption keys (a server apart from
// this program, that no registry serves). It keeps no key: every request is refused, so the content that
// needs such a key (encrypted extracts, flows, materialized views) stays unreadable, as with no key service.
package com.vallalor.keymanagement;

import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.encryption.EncryptionParameters;
import com.vallalor.keymanagement.exceptions.InvalidRequestException;
import com.vallalor.keymanagement.keys.IKey;
import com.vallalor.keymanagement.keys.KeyID;

public class KeyManagementStandIn implements IKeyRetriever, IKeyGenerator {

    @Override
    public IKey getCryptoKey(AuthorizationContext context, KeyID keyID) {
        throw new InvalidRequestException("No key management service: no key " + keyID);
    }

    @Override
    public KeyGenerationResult generateCryptoKey(AuthorizationContext context, EncryptionParameters parameters) {
        throw new InvalidRequestException("No key management service: no key is made");
    }
}

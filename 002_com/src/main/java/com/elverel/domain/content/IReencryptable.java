package com.elverel.domain.content;

/**
 * A table column of encrypted keychains that can be re-encrypted in batches to another asset key.
 */
public interface IReencryptable {

    /**
     * Re-encrypts every row whose keychain is not yet encrypted with the given key.
     *
     * @return the number of rows updated
     */
    int reencryptEncryptedKeychains(int batchSize, IEncryptionProperty assetKeyIdToEncryptTo);
}

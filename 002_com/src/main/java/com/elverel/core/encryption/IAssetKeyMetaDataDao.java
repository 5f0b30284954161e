package com.elverel.core.encryption;

/**
 * The asset keys of the repository.
 */
public interface IAssetKeyMetaDataDao
{
    /** The key new values are encrypted with, or null when the repository has no current key. */
    AssetKeyMetaData getCurrentKey();

    /** The key of the id, or null when there is none. */
    AssetKeyMetaData getKey(int id);

    /** The smallest id above every key's id (1 when there is none). */
    int getNextKeyId();

    /**
     * Adds the key, or changes the algorithm of the key of its id; the stored key material is
     * replaced only when the metadata carries some.
     */
    void save(AssetKeyMetaData metaData);

    /** Makes the key of the id the current one; false when there is no key of that id. */
    boolean setCurrentKey(int id);
}

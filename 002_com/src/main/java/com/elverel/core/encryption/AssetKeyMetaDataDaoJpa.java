/*
 * Maps asset_keys rows to AssetKeyMetaData and back, using findById, persist and the entity
 * manager inherited from BaseDaoJpa. Marking a key current clears the flag on every other row. A
 * new key id is one past the largest id stored.
 */
package com.elverel.core.encryption;

import com.elverel.core.basedao.BaseDaoJpa;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of {@link IAssetKeyMetaDataDao} on the asset_keys table (see
 * {@link AssetKeyEntity}). Reads go to the repository each time; nothing is cached.
 */
@Repository
public class AssetKeyMetaDataDaoJpa extends BaseDaoJpa<AssetKeyEntity> implements IAssetKeyMetaDataDao
{
    public AssetKeyMetaDataDaoJpa()
    {
        super(AssetKeyEntity.class);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public AssetKeyMetaData getCurrentKey()
    {
        // If several rows carry is_current, the one with the highest id is taken; toMetaData turns
        // a missing row into null.
        return toMetaData(queryForTop1Result("SELECT k FROM AssetKeyEntity k WHERE k.current = true ORDER BY k.id DESC"));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public AssetKeyMetaData getKey(int id)
    {
        return toMetaData(findById(id));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public int getNextKeyId()
    {
        Object max = m_entityManager.createQuery("SELECT MAX(k.id) FROM AssetKeyEntity k").getSingleResult();
        // MAX is null on an empty table, so the first key gets id 1; with ids 1, 2 and 5 stored,
        // the next is 6.
        return max == null ? 1 : ((Number) max).intValue() + 1;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void save(AssetKeyMetaData metaData)
    {
        AssetKeyEntity entity = findById(metaData.getId());
        boolean isNew = entity == null;
        if (isNew)
        {
            // wrapped_key and wrapping_key_id are not-null columns, so a new row cannot be made
            // from metadata that names only an id and an algorithm.
            if (!metaData.hasKeyMaterial())
            {
                throw new IllegalArgumentException("Asset key " + metaData.getId() + " has no key material to store");
            }
            entity = new AssetKeyEntity();
            entity.setId(metaData.getId());
        }
        entity.setAlgorithm(metaData.getAlgorithm().name());
        // Metadata carrying NONE leaves the stored material of an existing row untouched and
        // changes only its algorithm.
        if (metaData.hasKeyMaterial())
        {
            entity.setWrappedKey(metaData.getWrappedKey());
            entity.setWrappingKeyId(metaData.getWrappingKeyId());
        }
        // An existing entity is changed in place and is not persisted again.
        if (isNew)
        {
            persist(entity);
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public boolean setCurrentKey(int id)
    {
        if (findById(id) == null)
        {
            return false;
        }
        // Both updates run in one transaction, so afterwards the given id is the only row whose
        // is_current is true.
        m_entityManager.createQuery("UPDATE AssetKeyEntity k SET k.current = false WHERE k.id <> ?1")
                       .setParameter(1, id)
                       .executeUpdate();
        m_entityManager.createQuery("UPDATE AssetKeyEntity k SET k.current = true WHERE k.id = ?1")
                       .setParameter(1, id)
                       .executeUpdate();
        return true;
    }

    private static AssetKeyMetaData toMetaData(AssetKeyEntity entity)
    {
        if (entity == null)
        {
            return null;
        }
        // valueOf throws IllegalArgumentException when the stored algorithm name is not an
        // Algorithm constant.
        return new AssetKeyMetaData(entity.getId(), EncryptionAlgorithmSelector.Algorithm.valueOf(entity.getAlgorithm()),
                                    entity.getWrappedKey(), entity.getWrappingKeyId());
    }
}

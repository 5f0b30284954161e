/*
 * Stores and maintains analytics extension connection settings through the JPA entity manager
 * inherited from the base DAO, with each row found either by numeric id or by its site id plus a
 * generated UUID luid. Update and delete both go through findConnectionOrNull, which wraps
 * getConnection and turns an absent row into a ResourceNotFoundException.
 * findNonMatchingRowsOfAssetKeyID and updatePassword work as a pair: the first returns rows with a
 * non-empty password whose asset key id differs from a given one, and the second replaces a row's
 * password only if it still holds the old encrypted value and key id.
 */
package com.elverel.domain.content.analyticsextensions.jpa;

import com.vallalor.microservices.status.service.ResourceNotFoundException;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.analyticsextensions.dao.IAnalyticsExtensionsConnectionConfigDao;
import com.elverel.domain.content.analyticsextensions.entity.AnalyticsExtensionsConnectionConfig;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.List;
import java.util.UUID;

import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Dao implementation for the AnalyticsExtensionsConnectionConfig entity
 *
 */
@Repository
public class AnalyticsExtensionsConnectionConfigDaoJpa extends BaseDaoJpa<AnalyticsExtensionsConnectionConfig> implements
    IAnalyticsExtensionsConnectionConfigDao
{
    /**
     * Gives the generic base DAO the entity class it works with.
     */
    protected AnalyticsExtensionsConnectionConfigDaoJpa()
    {
        super(AnalyticsExtensionsConnectionConfig.class);
    }

    /*
        (non-Javadoc)
        @see com.elverel.domain.content.analyticsextensions.dao.IAnalyticsExtensionsConnectionConfigDao#addConnection(com.elverel.domain.content.analyticsextensions.entity.AnalyticsExtensionsConnectionConfig)
     */
    @Override
    @Transactional(rollbackFor = { Exception.class })
    public UUID addConnection(AnalyticsExtensionsConnectionConfig entity)
    {
        // A fresh luid is always generated here, replacing any luid the caller had set, and that
        // value is what gets returned.
        UUID luid = UUID.randomUUID();
        entity.setLuid(luid);
        m_entityManager.persist(entity);
        return entity.getLuid();
    }

    /*
        (non-Javadoc)
        @see com.elverel.domain.content.analyticsextensions.dao.IAnalyticsExtensionsConnectionConfigDao#getConnectionsBySiteId(java.lang.Integer)
     */
    @Override
    @SuppressWarnings("unchecked")
    @Transactional(rollbackFor = { Exception.class })
    public List<AnalyticsExtensionsConnectionConfig> getConnectionsBySiteId(Integer siteId)
    {
        // Ordering by id keeps the list order stable between calls; a site with no connections
        // yields an empty list.
        String queryString = "FROM AnalyticsExtensionsConnectionConfig WHERE site_id = ?1 ORDER BY id";
        Query query = m_entityManager.createQuery(queryString);
        query.setParameter(1, siteId);
        return query.getResultList();
    }

    /*
        (non-Javadoc)
        @see com.elverel.domain.content.analyticsextensions.dao.IAnalyticsExtensionsConnectionConfigDao#getConnection(java.lang.Integer, java.util.UUID)
     */
    @Override
    @Transactional(rollbackFor = { Exception.class })
    public AnalyticsExtensionsConnectionConfig getConnection(Integer siteId, UUID luid)
    {
        String queryString = "FROM AnalyticsExtensionsConnectionConfig WHERE site_id = ?1 AND luid = ?2";
        Query query = m_entityManager.createQuery(queryString);
        query.setParameter(1, siteId);
        query.setParameter(2, luid);
        // getSingleResult throws NoResultException when nothing matches and
        // NonUniqueResultException when more than one row matches; findConnectionOrNull depends on
        // the first of these.
        return (AnalyticsExtensionsConnectionConfig) query.getSingleResult();
    }

    @Override
    @Transactional(rollbackFor = { Exception.class })
    public AnalyticsExtensionsConnectionConfig getConnectionById(Integer connectionId)
    {
        // As with getConnection, a missing id surfaces as NoResultException to the caller rather
        // than null.
        String queryString = "FROM AnalyticsExtensionsConnectionConfig WHERE id = ?1";
        Query query = m_entityManager.createQuery(queryString);
        query.setParameter(1, connectionId);
        return (AnalyticsExtensionsConnectionConfig) query.getSingleResult();
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public List<AnalyticsExtensionsConnectionConfig> findNonMatchingRowsOfAssetKeyID(Integer assetKeyID, Integer batchSize)
    {
        // A null assetKeyId never satisfies the <> test, so it is matched explicitly; rows with a
        // null or empty password are excluded because they hold nothing to select for.
        String queryString = "SELECT a FROM AnalyticsExtensionsConnectionConfig a WHERE (a.assetKeyId <> ?1 OR a.assetKeyId IS NULL) AND " +
                "(a.password IS NOT NULL AND a.password <> '')";

        // The query, batch size and key id are handed to the base class helper, which binds
        // assetKeyID to the ?1 parameter.
        return this.queryForNResults(queryString, batchSize, assetKeyID);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public int updatePassword(EncryptedAttribute newEncryptedAttribute, EncryptedAttribute oldEncryptedAttribute, Integer anExtConnConfigId)
    {
        // Acts as a compare-and-set: the row changes only while its password and key id still
        // equal the old values, so a return of zero means the row was changed by someone else or
        // never matched.
        StringBuilder queryString = new StringBuilder();
        queryString.append(" UPDATE AnalyticsExtensionsConnectionConfig a")
                   .append(" SET a.password = :new_embedded, a.assetKeyId = :new_asset_key_id")
                   .append(" WHERE a.password = :old_embedded")
                   .append(" AND a.id = :id");
        // An equality test against null is never true in JPQL, so a null old key id needs the IS
        // NULL form to match.
        if (oldEncryptedAttribute.getAssetKeyId() != null) {
            queryString.append(" AND a.assetKeyId = :old_asset_key_id");
        } else {
            queryString.append(" AND a.assetKeyId IS NULL");
        }

        Query query = m_entityManager.createQuery(queryString.toString())
            .setParameter("new_embedded", newEncryptedAttribute.getEncryptedText())
            .setParameter("new_asset_key_id", newEncryptedAttribute.getAssetKeyId())
            .setParameter("old_embedded", oldEncryptedAttribute.getEncryptedText())
            .setParameter("id", anExtConnConfigId);

        // The parameter is bound only when the query text contains it, since JPA rejects setting a
        // parameter name the query does not declare.
        if (oldEncryptedAttribute.getAssetKeyId() != null) {
            query.setParameter("old_asset_key_id", oldEncryptedAttribute.getAssetKeyId());
        }

        return query.executeUpdate();
    }

    /*
        (non-Javadoc)
        @see com.elverel.domain.content.analyticsextensions.dao.IAnalyticsExtensionsConnectionConfigDao#updateConnection(com.elverel.domain.content.analyticsextensions.entity.AnalyticsExtensionsConnectionConfig)
     */
    @Override
    @Transactional(rollbackFor = { Exception.class })
    public void updateConnection(AnalyticsExtensionsConnectionConfig entity)
    {
        // The lookup uses the entity's site id and luid, so a row belonging to another site is
        // reported as not existing.
        AnalyticsExtensionsConnectionConfig erow =
                findConnectionOrNull(entity.getSiteId(), entity.getLuid());
        if (erow == null)
        {
            throw new ResourceNotFoundException.Builder().withMessage(CONNECTION_NOT_EXIST).build();
        }

        // Only the editable settings are copied; the row's id, site id and luid stay as stored,
        // and the password is copied together with its asset key.
        erow.setConnectionType(entity.getConnectionType());
        erow.setHost(entity.getHost());
        erow.setPort(entity.getPort());
        erow.setIsAuthEnabled(entity.getIsAuthEnabled());
        erow.setUsername(entity.getUsername());
        erow.setIsSSLEnabled(entity.getIsSSLEnabled());
        erow.setConnectionName(entity.getConnectionName());
        erow.setPasswordAndAssetKey(entity.getPasswordAndAssetKey());

        m_entityManager.merge(erow);
    }

    /*
        (non-Javadoc)
        @see com.elverel.domain.content.analyticsextensions.dao.IAnalyticsExtensionsConnectionConfigDao#deleteConnection(java.lang.Integer, java.util.UUID)
     */
    @Override
    @Transactional(rollbackFor = { Exception.class })
    public void deleteConnection(Integer siteId, UUID luid)
    {
        // The existence check comes first so a missing row raises ResourceNotFoundException
        // instead of a delete that silently affects zero rows.
        AnalyticsExtensionsConnectionConfig erow = findConnectionOrNull(siteId, luid);
        if (erow == null)
        {
            throw new ResourceNotFoundException.Builder().withMessage(CONNECTION_NOT_EXIST).build();
        }
        final String queryString = "DELETE FROM AnalyticsExtensionsConnectionConfig WHERE site_id = ?1 AND luid = ?2";
        final Query query = m_entityManager.createQuery(queryString);
        query.setParameter(1, siteId);
        query.setParameter(2, luid);

        // This is a bulk JPQL delete, so it is not reflected in the entity loaded above, which
        // remains in the persistence context.
        query.executeUpdate();
    }

    /**
     * Only NoResultException becomes null here; NonUniqueResultException and other errors still
     * propagate.
     */
    private AnalyticsExtensionsConnectionConfig findConnectionOrNull(Integer siteId, UUID luid)
    {
        try
        {
            return getConnection(siteId, luid);
        }
        catch (NoResultException e)
        {
            return null;
        }
    }

    /**
     * Message shared by updateConnection and deleteConnection when the site id and luid match no
     * row.
     */
    private static final String CONNECTION_NOT_EXIST = "The connection you are accessing doesn't exist.";

}

/*
 * Runs JPQL reads, a bulk delete and a guarded update against site keychain rows via the inherited
 * entity manager. The finders check their arguments for null, then look rows up by site id
 * together with credential type, target class or luid. A batch lookup returns rows whose entryXml
 * carries an asset key id other than a given one. The update swaps entryXml and key id only while
 * both still match what the caller last read.
 */
package com.elverel.domain.credentials.jpa;

import com.google.common.base.Preconditions;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.credentials.ICredentialsService;
import com.elverel.domain.credentials.dao.ISiteKeychainDao;
import com.elverel.domain.credentials.entity.SiteKeychainEntity;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.List;
import java.util.UUID;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of {@link ISiteKeychainDao}
 */
@Repository
@SuppressWarnings("unchecked")
public class SiteKeychainDaoJpa extends BaseDaoJpa<SiteKeychainEntity> implements ISiteKeychainDao {

    protected SiteKeychainDaoJpa() {
        super(SiteKeychainEntity.class); 
    }

    /**
     * The trailing space lets each finder append its WHERE clause directly.
     */
    private static final String SELECT_ENTRY_FROM_SITE_KEYCHAIN_ENTITY = "SELECT sk FROM SiteKeychainEntity sk ";

	@Transactional(readOnly=true, noRollbackFor=Exception.class)
	@Override
    public List<SiteKeychainEntity> findSiteKeychainsBySiteIdAndCredentialType(final Integer siteId, final ICredentialsService.CredentialType credType) {
        // checkNotNull throws NullPointerException before any query is built.
        Preconditions.checkNotNull(siteId);
        Preconditions.checkNotNull(credType);

        final String query = SELECT_ENTRY_FROM_SITE_KEYCHAIN_ENTITY +
                "WHERE sk.siteId = ?1 AND sk.credentialType = ?2 ";

        // siteId binds to ?1 and credType to ?2; all entries of that site with that credential
        // type are returned.
        return queryForMultipleResults(query, siteId, credType);
    }

	@Transactional(readOnly=true, noRollbackFor=Exception.class)
	@Override
    public List<SiteKeychainEntity> findSiteKeychainsBySiteIdAndTargetClass(final Integer siteId, final String targetClass) {
        Preconditions.checkNotNull(siteId);
        Preconditions.checkNotNull(targetClass);

        final String query = SELECT_ENTRY_FROM_SITE_KEYCHAIN_ENTITY +
                "WHERE sk.siteId = ?1 AND sk.targetClass = ?2 ";

        // Same shape as the credential-type finder, with targetClass bound to ?2.
        return queryForMultipleResults(query, siteId, targetClass);
    }

	@Transactional(readOnly=true, noRollbackFor=Exception.class)
	@Override
    public SiteKeychainEntity findSiteKeychainBySiteIdAndLuid(final Integer siteId, final UUID luid) {
        Preconditions.checkNotNull(siteId);
        Preconditions.checkNotNull(luid);

        final String query = SELECT_ENTRY_FROM_SITE_KEYCHAIN_ENTITY +
                "WHERE sk.siteId = ?1 AND sk.luid = ?2 ";

        // Site id plus luid is meant to pick one entry; what zero or several matches yield rests
        // on queryForSingleResult.
        return queryForSingleResult(query, siteId, luid);
    }

	@Override
    @Transactional(rollbackFor=Exception.class)
    public void deleteByLuid(final UUID luid) {
        Preconditions.checkNotNull(luid);

	    // Bulk JPQL runs straight against the database, so pending changes are flushed first to be
	    // seen by the delete.
	    m_entityManager.flush();
		Query query = m_entityManager.createQuery("DELETE FROM SiteKeychainEntity sk WHERE sk.luid = :luid");
		query.setParameter("luid", luid);
		// The affected count is discarded, so an unknown luid passes silently; loaded entities for
		// that luid stay in the persistence context.
		query.executeUpdate();
    }

    
	@Transactional(readOnly=true, noRollbackFor=Exception.class, propagation = Propagation.REQUIRED)
	@Override
	public List<SiteKeychainEntity> findNonMatchingRowsOfAssetKeyID(final Integer assetKeyID, final Integer batchSize) {
		// Rows with a null key id, or with null or empty entryXml, are skipped; ?1 binds
		// assetKeyID, and batchSize goes to queryForNResults.
		final String query = "SELECT sk FROM SiteKeychainEntity sk " +
				" WHERE (sk.assetKeyId IS NOT NULL AND sk.assetKeyId <> ?1 " +
				"AND sk.entryXml IS NOT NULL AND sk.entryXml <> '')";
			
		return queryForNResults(query, batchSize, assetKeyID);
	}
	
	/**
	 * Returns rows changed, 0 once row id's entryXml or key id differs from the old values;
	 * executeUpdate needs a caller-supplied transaction.
	 */
	public int update(EncryptedAttribute newEncryptedAttribute, EncryptedAttribute oldEncryptedAttribute, Integer id) {
		StringBuilder queryString = new StringBuilder();
		queryString.append(" UPDATE SiteKeychainEntity sk")
		.append(" SET sk.entryXml = :new_data, sk.assetKeyId = :new_asset_key_id")
		.append(" WHERE sk.entryXml = :old_data")
		.append(oldEncryptedAttribute.getAssetKeyId() != null ? " AND sk.assetKeyId = :old_asset_key_id" : " AND sk.assetKeyId IS NULL")
		.append(" AND sk.id = :id");
		
		
		Query query = m_entityManager.createQuery(queryString.toString())
				.setParameter("new_data", newEncryptedAttribute.getEncryptedText())
				.setParameter("new_asset_key_id", newEncryptedAttribute.getAssetKeyId())
				
				.setParameter("old_data", oldEncryptedAttribute.getEncryptedText())
				
				.setParameter("id", id);
		// Bound only in the non-null case, as only then does the query name this parameter.
		if (oldEncryptedAttribute.getAssetKeyId() != null )
			query.setParameter("old_asset_key_id", oldEncryptedAttribute.getAssetKeyId());
		
		return query.executeUpdate();
	}
}

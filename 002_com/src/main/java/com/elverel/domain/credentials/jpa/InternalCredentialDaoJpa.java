/*
 * Reads and rewrites encrypted credential rows with JPQL on the inherited entity manager. A batch
 * lookup returns rows whose data carries an asset key id other than a given one. A guarded update
 * replaces a row's data and key id only while both still equal the values the caller last saw.
 */
package com.elverel.domain.credentials.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.credentials.dao.IInternalCredentialDao;
import com.elverel.domain.credentials.entity.InternalCredentialEntity;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.List;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of {@link IInternalCredentialDao}
 */
@Repository
@SuppressWarnings("unchecked")
public class InternalCredentialDaoJpa extends BaseDaoJpa<InternalCredentialEntity> implements IInternalCredentialDao {
	
	public InternalCredentialDaoJpa() {
		super(InternalCredentialEntity.class);
	}
	
	/**
	 * Read-only, joins or starts a transaction, and no exception marks it for rollback.
	 */
	@Transactional(readOnly=true, noRollbackFor=Exception.class, propagation = Propagation.REQUIRED)
	@Override
	public List<InternalCredentialEntity> findNonMatchingRowsOfAssetKeyID(final Integer assetKeyID, final Integer batchSize) {
		// Rows with a null key id, or with null or empty data, are left out; ?1 binds assetKeyID,
		// and batchSize goes to queryForNResults.
		final String query = 
			"SELECT i FROM InternalCredentialEntity i " + 
			"WHERE (i.assetKeyId IS NOT NULL AND i.assetKeyId <> ?1 " + 
					"AND i.data IS NOT NULL AND i.data <> '')";
		return queryForNResults(query, batchSize, assetKeyID);
	}
	
	/**
	 * Returns the count of rows changed, 0 once row id no longer holds the old data and key;
	 * executeUpdate needs an active transaction, and none is declared here.
	 */
	public int update(EncryptedAttribute newEncryptedAttribute, EncryptedAttribute oldEncryptedAttribute, Integer id) {
		StringBuilder queryString = new StringBuilder();
		queryString.append(" UPDATE InternalCredentialEntity i")
		.append(" SET i.data = :new_data, i.assetKeyId = :new_asset_key_id")
		.append(" WHERE i.data = :old_data")
		.append(oldEncryptedAttribute.getAssetKeyId() != null ? " AND i.assetKeyId = :old_asset_key_id" : " AND i.assetKeyId IS NULL")
		.append(" AND i.id = :id");
		
				
		Query query = m_entityManager.createQuery(queryString.toString())
				.setParameter("new_data", newEncryptedAttribute.getEncryptedText())
				.setParameter("new_asset_key_id", newEncryptedAttribute.getAssetKeyId())

				.setParameter("old_data", oldEncryptedAttribute.getEncryptedText())
			
				.setParameter("id", id);
		// Bound only when the clause above contains it, since setting an absent parameter name
		// throws IllegalArgumentException.
		if (oldEncryptedAttribute.getAssetKeyId() != null )
			query.setParameter("old_asset_key_id", oldEncryptedAttribute.getAssetKeyId());
		
		return query.executeUpdate();
	}
}

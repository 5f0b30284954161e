/*
 * Reads and deletes OAuth client credential rows for a site using JPQL run through the entity
 * manager and query helpers inherited from BaseDaoJpa. Lookups narrow by site, then by dbClass,
 * then by instance URL, and a null or empty URL selects the site-wide row whose URL is null.
 */
package com.elverel.domain.oauthconnections.jpa;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.oauthconnections.dao.IOAuthClientDao;
import com.elverel.domain.oauthconnections.entity.OAuthClientEntity;

import java.util.List;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

/**
 * JPA implementation of the OAuth client dao.
 */
@Repository
public class OAuthClientDaoJpa extends BaseDaoJpa<OAuthClientEntity> implements IOAuthClientDao
{

	/**
	 * Constructor passes in the specific entity type that this class handles.
	 */
	public OAuthClientDaoJpa()
	{
		// Ties the inherited DAO operations to OAuthClientEntity.
		super(OAuthClientEntity.class);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public OAuthClientEntity get(Integer siteId, String dbClass, String instanceUrl)
	{
		// A null siteId or dbClass throws NullPointerException before any query runs.
		Preconditions.checkNotNull(siteId);
		Preconditions.checkNotNull(dbClass);

		final String baseSelect = "SELECT entity " +
			"FROM OAuthClientEntity entity " +
			"WHERE entity.siteId = ?1 AND " +
			"entity.dbClass = ?2 AND ";

		// Both null and "" take the IS NULL branch, because "= ?3" with a null value never matches
		// in SQL; for example, "" finds the default row, not a row storing an empty string.
		if (Strings.isNullOrEmpty(instanceUrl))
		{
			String nullSelect = baseSelect + "entity.instanceUrl IS NULL";
			return queryForSingleResult(nullSelect, siteId, dbClass);
		}
		else
		{
			String instanceSelect = baseSelect + "entity.instanceUrl = ?3";
			// Only a row with this exact URL is returned, with no fallback to the null-URL default
			// row.
			return queryForSingleResult(instanceSelect, siteId, dbClass, instanceUrl);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<OAuthClientEntity> getByDbClass(Integer siteId, String dbClass)
	{
		Preconditions.checkNotNull(siteId);
		Preconditions.checkNotNull(dbClass);

		final String select = "SELECT entity " +
			"FROM OAuthClientEntity entity " +
			"WHERE entity.siteId = ?1 AND " +
			"entity.dbClass = ?2";

		return queryForMultipleResults(select, siteId, dbClass);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<OAuthClientEntity> getBySite(Integer siteId)
	{
		Preconditions.checkNotNull(siteId);

		final String select = "SELECT entity " +
			"FROM OAuthClientEntity entity " +
			"WHERE entity.siteId = ?1";

		return queryForMultipleResults(select, siteId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeBySite(Integer siteId)
	{
		Preconditions.checkNotNull(siteId);
		// Flushing first writes pending changes, because the bulk DELETE skips the persistence
		// context; without it, queued inserts for the site could land after the delete.
		m_entityManager.flush();
		Query query = m_entityManager.createQuery("DELETE FROM OAuthClientEntity m WHERE m.siteId = :siteId");
		query.setParameter("siteId", siteId);
		// Matching zero rows is not an error, and entities already loaded stay managed in memory.
		query.executeUpdate();
	}
}

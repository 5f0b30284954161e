/*
 * Adds one query to the site-scoped JPA DAO. Given a caller's resource ids, it keeps only those of
 * this entity type that exist on a given site, using the entity manager and entity class held by
 * the base classes.
 */
package com.elverel.core.basedao;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

/**
 * JPA implementation of {@link IBaseSiteSpecificAuthorizableDao}. The entity maps the attributes
 * "id" and "siteId".
 */
public abstract class BaseSiteSpecificAuthorizableDaoJpa<T> extends BaseSiteSpecificDaoJpa<T>
		implements IBaseSiteSpecificAuthorizableDao<T> {
	protected BaseSiteSpecificAuthorizableDaoJpa(Class<T> type) {
		super(type);
	}

	@Override
	public List<Integer> getExistingResourceIds(int siteId, Collection<Integer> resourceIds) {
		// Returns without querying when there are no ids, so the IN clause below is never built
		// from an empty collection.
		if (resourceIds == null || resourceIds.isEmpty()) {
			return Collections.emptyList();
		}
		CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
		CriteriaQuery<Integer> criteria = cb.createQuery(Integer.class);
		Root<T> root = criteria.from(m_type);
		// Ids on other sites or not stored at all are dropped, and each match appears once, in no
		// set order. For example, if site 4 holds ids 1 and 2, then input [1, 2, 9] gives [1, 2].
		criteria.select(root.get("id"))
			.where(cb.equal(root.get("siteId"), siteId), root.get("id").in(resourceIds))
			.distinct(true);
		return m_entityManager.createQuery(criteria).getResultList();
	}
}

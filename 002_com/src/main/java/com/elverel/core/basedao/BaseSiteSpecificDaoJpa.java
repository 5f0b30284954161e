/*
 * Builds the site-scoped reads on top of BaseDaoJpa with the Criteria API, using the entity
 * manager and entity class the base class keeps in m_entityManager and m_type. Every query filters
 * on siteId, so an id or luid that belongs to another site finds nothing. Single-row lookups pass
 * their result list through singleResultFromList. The luid lookup reaches its attribute through
 * the overridable getLuidPath.
 */
package com.elverel.core.basedao;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Root;

/**
 * JPA implementation of {@link IBaseSiteSpecificDao}. The entity maps the attributes "id" and
 * "siteId", and "luid" unless {@link #getLuidPath} says otherwise.
 */
public abstract class BaseSiteSpecificDaoJpa<T> extends BaseDaoJpa<T> implements IBaseSiteSpecificDao<T> {
	protected BaseSiteSpecificDaoJpa(Class<T> type) {
		super(type);
	}

	/**
	 * Matches on both id and siteId, so knowing an entity's id is not enough to read it from
	 * another site.
	 */
	@Override
	public T findBySiteIdAndId(int siteId, int id) {
		CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
		CriteriaQuery<T> criteria = cb.createQuery(m_type);
		Root<T> root = criteria.from(m_type);
		criteria.select(root).where(cb.equal(root.get("id"), id), cb.equal(root.get("siteId"), siteId));
		return singleResultFromList(m_entityManager.createQuery(criteria).getResultList());
	}

	/**
	 * Delegates to findBySiteIdAndId, so the two interface methods give the same result for the
	 * same arguments.
	 */
	@Override
	public T findById(int siteId, int id) {
		return findBySiteIdAndId(siteId, id);
	}

	/** @return those of the entities with these ids that are on this site */
	public List<T> findBySiteIdAndIds(int siteId, Collection<Integer> ids) {
		// Returns without querying when there are no ids, so an empty IN list is never sent.
		if (ids == null || ids.isEmpty()) {
			return Collections.emptyList();
		}
		CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
		CriteriaQuery<T> criteria = cb.createQuery(m_type);
		Root<T> root = criteria.from(m_type);
		criteria.select(root).where(cb.equal(root.get("siteId"), siteId), root.get("id").in(ids));
		return m_entityManager.createQuery(criteria).getResultList();
	}

	/** @return the entity with this luid on this site, or null */
	public T findBySiteIdAndLuid(int siteId, UUID luid) {
		CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
		CriteriaQuery<T> criteria = cb.createQuery(m_type);
		Root<T> root = criteria.from(m_type);
		// The luid is compared through getLuidPath rather than a fixed attribute, so a subclass
		// that overrides it changes this lookup too.
		criteria.select(root).where(cb.equal(root.get("siteId"), siteId), cb.equal(getLuidPath(root), luid));
		return singleResultFromList(m_entityManager.createQuery(criteria).getResultList());
	}

	/** The entity's luid attribute, as criteria queries reach it. */
	protected Path<UUID> getLuidPath(Root<T> root) {
		return root.get("luid");
	}

	@Override
	public long getCountBySiteId(int siteId) {
		CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
		CriteriaQuery<Long> criteria = cb.createQuery(Long.class);
		Root<T> root = criteria.from(m_type);
		criteria.select(cb.count(root)).where(cb.equal(root.get("siteId"), siteId));
		// A count query yields exactly one row, so getSingleResult is safe here, and a site with
		// no rows gives 0.
		return m_entityManager.createQuery(criteria).getSingleResult();
	}

	@Override
	public List<T> findBySitePaged(int siteId, int startId, int maxItems) {
		CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
		CriteriaQuery<T> criteria = cb.createQuery(m_type);
		Root<T> root = criteria.from(m_type);
		Path<Integer> id = root.get("id");
		// Keyset page: rows with id strictly above startId, in ascending id order, so the next
		// page starts from the last id returned. For example, with ids 3, 5, 8, 12 on the site,
		// startId 5 and maxItems 2 give 8 and 12, and startId 12 gives an empty list.
		criteria.select(root).where(cb.equal(root.get("siteId"), siteId), cb.gt(id, startId)).orderBy(cb.asc(id));
		// JPA rejects a negative maxItems here with IllegalArgumentException.
		return m_entityManager.createQuery(criteria).setMaxResults(maxItems).getResultList();
	}
}

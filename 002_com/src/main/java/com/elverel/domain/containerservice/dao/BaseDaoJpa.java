/*
 * Gives each entity DAO the same typed JPA access: the subclass passes its entity class once, and
 * every find and typed query is built for it through the entity manager the container injects.
 * Query methods bind their trailing arguments in order to ?1, ?2 and so on. The single-result
 * variants run the full list query and keep its first row, so they never insist on exactly one.
 */
package com.elverel.domain.containerservice.dao;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

/**
 * The base of the container service's JPA DAOs: lookups by id, persisting, and JPQL queries with
 * positional parameters (?1, ?2...).
 */
public abstract class BaseDaoJpa<T extends Serializable> implements IBaseDao<T> {
    /**
     * Whether Hibernate may answer a query from its query cache.
     */
    public enum HibernateQueryCachingHint {
        ENABLED,
        DISABLED
    }

    /**
     * Fixed by the subclass constructor; JPA uses it to build every typed query and to resolve
     * finds by id.
     */
    protected final Class<T> m_type;

    @PersistenceContext
    protected EntityManager m_entityManager;

    protected BaseDaoJpa(Class<T> type) {
        m_type = type;
    }

    @Override
    public T findById(int id) {
        return m_entityManager.find(m_type, id);
    }

    @Override
    public void persist(T entity) {
        m_entityManager.persist(entity);
    }

    @Override
    public List<T> queryForMultipleResults(String jpql, Object... optionalParams) {
        return createQuery(jpql, optionalParams).getResultList();
    }

    @Override
    public T queryForSingleResult(String jpql, Object... optionalParams) {
        return singleResultFromList(queryForMultipleResults(jpql, optionalParams));
    }

    @Override
    public T queryForSingleResult(String jpql, HibernateQueryCachingHint cachingHint, Object... optionalParams) {
        final TypedQuery<T> query = createQuery(jpql, optionalParams);
        // The hint is written for both values, so DISABLED, or a null hint, switches caching off
        // for this query instead of leaving the provider's default.
        query.setHint("org.hibernate.cacheable", cachingHint == HibernateQueryCachingHint.ENABLED);
        return singleResultFromList(query.getResultList());
    }

    /**
     * The first result, or null when there is none.
     */
    @Override
    public T singleResultFromList(List<T> resultList) {
        // Never throws on zero or several rows, unlike JPA's getSingleResult: with three rows the
        // first comes back, in whatever order the query gives.
        return resultList == null || resultList.isEmpty() ? null : resultList.get(0);
    }

    protected TypedQuery<T> createQuery(String jpql, Object... params) {
        final TypedQuery<T> query = m_entityManager.createQuery(jpql, m_type);
        // JPQL positional parameters count from 1, so params[0] binds ?1; with no params the query
        // comes back unbound.
        for (int i = 0; i < params.length; i++) {
            query.setParameter(i + 1, params[i]);
        }
        return query;
    }
}

/*
 * Declares the data-access contract for Serializable entity types: lookup by integer id,
 * persisting, and running JPQL with optional parameters to get a list or a single result, with one
 * single-result variant that also takes a BaseDaoJpa caching hint.
 */
package com.elverel.domain.containerservice.dao;

import java.io.Serializable;
import java.util.List;

/**
 * Provides the base functionality that all Dao's must implement.
 */
public interface IBaseDao<T extends Serializable> {
    T findById(int id);

    void persist(T entity);

    List<T> queryForMultipleResults(String jpql, Object... optionalParams);

    T queryForSingleResult(String jpql, Object... optionalParams);

    T singleResultFromList(List<T> resultList);

    T queryForSingleResult(String jpql, BaseDaoJpa.HibernateQueryCachingHint cachingHint, Object... optionalParams);
}

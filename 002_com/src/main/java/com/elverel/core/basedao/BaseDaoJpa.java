package com.elverel.core.basedao;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * JPA implementation of {@link IBaseDao}, the base of the entity DAOs. The entity maps its
 * identifier as the attribute "id". The query helpers take JPQL with positional parameters
 * ({@code ?1}, {@code ?2}, ...), bound in the order of the given values.
 */
public abstract class BaseDaoJpa<T> implements IBaseDao<T> {
	/** Whether Hibernate may answer a query from its query cache. */
	public enum HibernateQueryCachingHint {
		ENABLED,
		DISABLED
	}

	private static final String HIBERNATE_CACHEABLE = "org.hibernate.cacheable";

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
	public T findById(int id, LockModeType lockMode) {
		return m_entityManager.find(m_type, id, lockMode);
	}

	@Override
	public List<T> findByIds(Collection<Integer> ids) {
		if (ids == null || ids.isEmpty()) {
			return Collections.emptyList();
		}
		CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
		CriteriaQuery<T> criteria = cb.createQuery(m_type);
		Root<T> root = criteria.from(m_type);
		criteria.select(root).where(root.get("id").in(ids));
		return m_entityManager.createQuery(criteria).getResultList();
	}

	@Override
	public long getAllCount() {
		CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
		CriteriaQuery<Long> criteria = cb.createQuery(Long.class);
		criteria.select(cb.count(criteria.from(m_type)));
		return m_entityManager.createQuery(criteria).getSingleResult();
	}

	@Override
	public void persist(T entity) {
		m_entityManager.persist(entity);
	}

	@Override
	public T merge(T entity) {
		return m_entityManager.merge(entity);
	}

	@Override
	public void save(T entity) {
		if (m_entityManager.contains(entity)) {
			return;
		}
		Object id = m_entityManager.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity);
		if (id == null) {
			m_entityManager.persist(entity);
		} else {
			m_entityManager.merge(entity);
		}
	}

	@Override
	public void update(T entity) {
		if (!m_entityManager.contains(entity)) {
			m_entityManager.merge(entity);
		}
	}

	@Override
	public void remove(T entity) {
		m_entityManager.remove(entity);
	}

	@Override
	public boolean deleteById(int id) {
		T entity = m_entityManager.find(m_type, id);
		if (entity == null) {
			return false;
		}
		// the row as it stands now, locked till the delete: an observer told after another commit (a move's
		// updated time) may have changed its version since it was read, which fails the versioned delete
		m_entityManager.refresh(entity, LockModeType.PESSIMISTIC_WRITE);
		m_entityManager.remove(entity);
		return true;
	}

	@Override
	public void refresh(T entity) {
		m_entityManager.refresh(entity);
	}

	@Override
	public void flush() {
		m_entityManager.flush();
	}

	// ---- query helpers for the subclasses

	protected List<T> queryForMultipleResults(String jpql, Object... params) {
		return createQuery(jpql, params).getResultList();
	}

	/** At most {@code maxResults} results; all of them when it is null. */
	protected List<T> queryForNResults(String jpql, Integer maxResults, Object... params) {
		TypedQuery<T> query = createQuery(jpql, params);
		if (maxResults != null) {
			query.setMaxResults(maxResults);
		}
		return query.getResultList();
	}

	/** Like {@link #queryForNResults(String, Integer, Object...)}, with the given query cache hint. */
	protected List<T> queryForNResults(String jpql, Integer maxResults, HibernateQueryCachingHint cachingHint, Object... params) {
		TypedQuery<T> query = createQuery(jpql, params);
		query.setHint(HIBERNATE_CACHEABLE, cachingHint == HibernateQueryCachingHint.ENABLED);
		if (maxResults != null) {
			query.setMaxResults(maxResults);
		}
		return query.getResultList();
	}

	/** The page of {@code maxItems} results that starts at {@code startIndex}. */
	protected List<T> queryForMultipleResultsPaged(int startIndex, int maxItems, String jpql, Object... params) {
		return createQuery(jpql, params).setFirstResult(startIndex).setMaxResults(maxItems).getResultList();
	}

	/** @return the single result, or null when there is none */
	protected T queryForSingleResult(String jpql, Object... params) {
		return singleResultFromList(createQuery(jpql, params).getResultList());
	}

	/** Like {@link #queryForSingleResult(String, Object...)}, with the given query cache hint. */
	protected T queryForSingleResult(String jpql, HibernateQueryCachingHint cachingHint, Object... params) {
		TypedQuery<T> query = createQuery(jpql, params);
		query.setHint(HIBERNATE_CACHEABLE, cachingHint == HibernateQueryCachingHint.ENABLED);
		return singleResultFromList(query.getResultList());
	}

	/** @return the first result, or null when there is none */
	protected T queryForTop1Result(String jpql, Object... params) {
		List<T> results = createQuery(jpql, params).setMaxResults(1).getResultList();
		return results.isEmpty() ? null : results.get(0);
	}

	/** Runs a JPQL query that selects one number, e.g. {@code SELECT count(x) ...}. */
	protected Long queryForCount(String jpql, Object... params) {
		Query query = m_entityManager.createQuery(jpql);
		bind(query, params);
		Object result = query.getSingleResult();
		return result == null ? 0L : ((Number) result).longValue();
	}

	/** Reads a selected number (Integer, Long, BigInteger, BigDecimal...) as an Integer; null stays null. */
	protected static final Function<Object, Integer> S_OBJECT_TO_INTEGER_FUNCTION =
			o -> o == null ? null : ((Number) o).intValue();

	/** Reads a selected number (a SUM may come back as Long, BigInteger or BigDecimal) as a Long; null stays null. */
	protected static final Function<Object, Long> S_OBJECT_TO_LONG_FUNCTION =
			o -> o == null ? null : ((Number) o).longValue();

	/**
	 * Runs a JPQL query that selects two columns and maps the first of each row, read with
	 * keyFunction, to the second, read with valueFunction, in the order of the rows.
	 */
	protected <K, V> Map<K, V> queryForMap(String jpql, Function<Object, K> keyFunction, Function<Object, V> valueFunction, Object... params) {
		Query query = m_entityManager.createQuery(jpql);
		bind(query, params);
		Map<K, V> result = new LinkedHashMap<>();
		for (Object row : query.getResultList()) {
			Object[] columns = (Object[]) row;
			result.put(keyFunction.apply(columns[0]), valueFunction.apply(columns[1]));
		}
		return result;
	}

	/**
	 * @param fields pairs of {attribute name, value}; a null value matches only a null attribute
	 * @return the first entity whose attributes equal all the given values, or null
	 */
	protected T findMatchByFields(Object[][] fields) {
		CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
		CriteriaQuery<T> criteria = cb.createQuery(m_type);
		Root<T> root = criteria.from(m_type);
		Predicate[] predicates = new Predicate[fields.length];
		for (int i = 0; i < fields.length; i++) {
			Path<Object> path = root.get((String) fields[i][0]);
			Object value = fields[i][1];
			predicates[i] = value == null ? cb.isNull(path) : cb.equal(path, value);
		}
		criteria.select(root).where(predicates);
		List<T> results = m_entityManager.createQuery(criteria).setMaxResults(1).getResultList();
		return results.isEmpty() ? null : results.get(0);
	}

	/** Runs native SQL whose rows map to the entity. */
	@SuppressWarnings("unchecked")
	protected List<T> queryForMultipleResultsNative(String sql, Object... params) {
		Query query = m_entityManager.createNativeQuery(sql, m_type);
		bind(query, params);
		return query.getResultList();
	}

	/** @return null for an empty list, the element of a one-element list; more elements are an error */
	protected T singleResultFromList(List<T> results) {
		if (results == null || results.isEmpty()) {
			return null;
		}
		if (results.size() > 1) {
			throw new NonUniqueResultException("Expected at most one " + m_type.getSimpleName() + ", found " + results.size());
		}
		return results.get(0);
	}

	private TypedQuery<T> createQuery(String jpql, Object... params) {
		TypedQuery<T> query = m_entityManager.createQuery(jpql, m_type);
		bind(query, params);
		return query;
	}

	private static void bind(Query query, Object... params) {
		if (params == null) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			query.setParameter(i + 1, params[i]);
		}
	}
}

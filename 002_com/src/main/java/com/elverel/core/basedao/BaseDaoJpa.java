package com.elverel.core.basedao;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * JPA implementation of {@link IBaseDao}, the base of the entity DAOs.
 */
public abstract class BaseDaoJpa<T> implements IBaseDao<T> {
	protected final Class<T> m_entityClass;

	@PersistenceContext
	protected EntityManager m_entityManager;

	protected BaseDaoJpa(Class<T> entityClass) {
		m_entityClass = entityClass;
	}

	@Override
	public T findById(int id) {
		return m_entityManager.find(m_entityClass, id);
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
	public void remove(T entity) {
		m_entityManager.remove(entity);
	}

	@Override
	public void flush() {
		m_entityManager.flush();
	}

	@Override
	public void refresh(T entity) {
		m_entityManager.refresh(entity);
	}
}

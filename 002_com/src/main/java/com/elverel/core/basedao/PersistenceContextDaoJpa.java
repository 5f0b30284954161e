package com.elverel.core.basedao;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * JPA implementation of {@link IPersistenceContextDao}: works on the persistence context and
 * transaction of the caller.
 */
@Repository
@Transactional(propagation = Propagation.MANDATORY)
public class PersistenceContextDaoJpa implements IPersistenceContextDao {
	@PersistenceContext
	private EntityManager m_entityManager;

	@Override
	public void flush() {
		m_entityManager.flush();
	}

	@Override
	public void deferConstraints() {
		m_entityManager.createNativeQuery("SET CONSTRAINTS ALL DEFERRED").executeUpdate();
	}
}

package com.elverel.core.basedao;

import java.util.Collection;
import java.util.List;

import javax.persistence.LockModeType;

/**
 * Basic persistence operations on one entity type, whose identifier is an int.
 */
public interface IBaseDao<T> {
	/** @return the entity with this id, or null */
	T findById(int id);

	/** @return the entity with this id, read with the given lock, or null */
	T findById(int id, LockModeType lockMode);

	/** @return the entities with these ids that exist, in no set order */
	List<T> findByIds(Collection<Integer> ids);

	/** @return the number of rows of this entity type */
	long getAllCount();

	void persist(T entity);

	T merge(T entity);

	/** Stores a new entity, or the state of one read earlier. */
	void save(T entity);

	/** Stores the state of an entity read earlier. */
	void update(T entity);

	void remove(T entity);

	/** @return whether a row was deleted */
	boolean deleteById(int id);

	void refresh(T entity);

	void flush();
}

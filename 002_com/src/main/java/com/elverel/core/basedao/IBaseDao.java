package com.elverel.core.basedao;

/**
 * Basic persistence operations on one entity type.
 */
public interface IBaseDao<T> {
	T findById(int id);

	void persist(T entity);

	T merge(T entity);

	void remove(T entity);

	void flush();

	void refresh(T entity);
}

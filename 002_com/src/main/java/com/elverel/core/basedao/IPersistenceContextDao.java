package com.elverel.core.basedao;

/**
 * Operations on the current persistence context as a whole.
 */
public interface IPersistenceContextDao {
	/** Writes the pending changes of the persistence context to the database. */
	void flush();

	/** Defers the deferrable constraints of the current transaction to its commit. */
	void deferConstraints();
}

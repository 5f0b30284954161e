package com.elverel.domain.authorization;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.List;

/**
 * Shared implementation for an IStructureInfo. The information provided by this implementation differs
 * depending on the type of underlying repository. The index of each corresponding repository field
 * can be tracked through the InfoField abstraction.
 */
abstract class AbstractStructureInfo implements IStructureInfo {
	/**
	 * Every record must hold at least the content id at index 0 and the owner id at index 1.
	 */
	static final int MINIMAL_RECORD_LENGTH = 2;

	static class InfoField<T> {
		private final int m_index;

		InfoField(int index) {
			m_index = index;
		}

		@SuppressWarnings("unchecked")
		T getValue(Object[] record) {
			// The cast is unchecked. A value of the wrong type only fails when the caller uses it
			// as T, for example when it is assigned to Integer.
			return (T) record[m_index];
		}
	}

	static final InfoField<Integer> CONTENT_ID = new InfoField<Integer>(0);
	static final InfoField<Integer> CONTENT_OWNER_ID = new InfoField<Integer>(1);

	final List<Object[]> m_structureInfo;

	AbstractStructureInfo(final List<Object[]> structureInfo) {
		m_structureInfo = structureInfo;
	}

	@Override
	public ListMultimap<Integer, Integer> collectContentOwners() {
		// documents the content that each user owns
		final ListMultimap<Integer, Integer> ownerToContentMapping = ArrayListMultimap.create();

		// use the tuples to map content owner to content
		for (final Object[] record : m_structureInfo) {
			// Checked only when assertions are enabled. Otherwise a short record fails with
			// ArrayIndexOutOfBoundsException.
			assert (record.length >= MINIMAL_RECORD_LENGTH);

			final Integer contentId = CONTENT_ID.getValue(record);
			final Integer ownerId = CONTENT_OWNER_ID.getValue(record);

			// Keyed by owner, and duplicates are kept. Records {10,5} and {11,5} give 5 -> [10,
			// 11]. An empty list gives an empty map.
			ownerToContentMapping.put(ownerId, contentId);
		}
		return ownerToContentMapping;
	}
}

/*
 * Holds the joins between tables, added one at a time and then looked up by table pair. A pair
 * matches a stored join in either direction. Jackson writes the list to JSON, and reads it back,
 * under the "joins" key.
 */
package com.elverel.recommendations.ml.associations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Stores the frequently appearing joins between tables. Can be
 * serialized into json and back.
 */
class TableJoins {
	/**
	 * True when at least one stored join links the two tables, whichever side each one is on.
	 */
	public boolean isJoinable(String table1, String table2) {
		return !getJoins(table1, table2).isEmpty();
	}


	@Deprecated
    public TableJoin getJoin(String table1, String table2) {
		// First stored join between the two tables, in either direction
        Optional<TableJoin> found = m_joins.stream().filter(join -> (join.getLeftTable().equals(table1) && join.getRightTable().equals(table2)) ||
                (join.getLeftTable().equals(table2) && join.getRightTable().equals(table1))).findFirst();
		// Null when no stored join links the pair.
		return found.orElse(null);
	}

	/**
	 * Builds a new list on each call, in insertion order. It is empty, not null, when nothing
	 * matches.
	 */
	public Collection<TableJoin> getJoins(String table1, String table2) {
		return m_joins.stream()
			.filter(join -> (join.getLeftTable().equals(table1) && join.getRightTable().equals(table2)) ||
				(join.getLeftTable().equals(table2) && join.getRightTable().equals(table1)))
			.collect(Collectors.toList());

	}

	public void addJoin(TableJoin join) {
		m_joins.add(join);
	}

	/* --- Members --- */

	@JsonProperty("joins")
	private final List<TableJoin> m_joins = new ArrayList<>();
}

/*
 * Copies every row of one table from the merge schema into the same-named table of the other
 * schema with a single native insert-select. Because select * is positional, both tables need the
 * same columns in the same order.
 */
package com.elverel.domain.export;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class CopyAllAction implements ICopyAction {

    private final String m_tableName;

    public CopyAllAction(final String tableName) {
        this.m_tableName = tableName;
    }

    public int copy(final EntityManager em, final String mergeSchema, final String pmOnlySchema) {
        final String queryString = String.format(
                                                 "insert into \"%s\".\"%s\" (select * from \"%s\".\"%s\")",
                                                 pmOnlySchema, m_tableName, mergeSchema, m_tableName);

        final Query query = em.createNativeQuery(queryString);
        // The returned count is the number of rows inserted.
        return query.executeUpdate();
    }

}

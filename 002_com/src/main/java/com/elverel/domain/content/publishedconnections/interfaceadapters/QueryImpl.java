/*
 * Serves as the physical source when a revision table has custom SQL; it keeps a reference to the
 * entity and reads the query text from it on each call.
 */
package com.elverel.domain.content.publishedconnections.interfaceadapters;

import com.elverel.domain.content.publishedconnections.IQuery;
import com.elverel.domain.content.publishedconnections.entity.RevisionTable;

import javax.annotation.Nonnull;

/** Exposes the custom SQL of a {@link RevisionTable} as an {@link IQuery}. */
public class QueryImpl implements IQuery {
    private final RevisionTable m_revisionTable;

    public QueryImpl(RevisionTable revisionTable) {
        m_revisionTable = revisionTable;
    }

    @Nonnull
    public String getQuery() {
        // The entity is stored without a null check, so a null revision table fails here.
        return m_revisionTable.getCustomSqlQuery();
    }

    @Override
    public String toString() {
        return "QueryImpl{" + "revisionTable=" + m_revisionTable + '}';
    }
}

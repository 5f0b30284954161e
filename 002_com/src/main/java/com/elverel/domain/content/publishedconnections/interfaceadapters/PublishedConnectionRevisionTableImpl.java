/*
 * Adapts a RevisionTable entity to IPublishedConnectionRevisionTable, reading the name, the
 * visibility and the published connection table LUID straight from it, and picking its physical
 * source by whether it carries custom SQL.
 */
package com.elverel.domain.content.publishedconnections.interfaceadapters;

import com.google.common.base.Preconditions;
import com.elverel.domain.content.publishedconnections.IPhysicalSource;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionTable;
import com.elverel.domain.content.publishedconnections.entity.RevisionTable;

import java.util.UUID;

public class PublishedConnectionRevisionTableImpl implements IPublishedConnectionRevisionTable {
    private final RevisionTable m_revisionTable;

    public PublishedConnectionRevisionTableImpl(RevisionTable revisionTable) {
        m_revisionTable = Preconditions.checkNotNull(revisionTable);
    }

    public IPhysicalSource getPhysicalSource() {
        // Each call builds a new wrapper over the same entity: a QueryImpl when the revision table
        // has custom SQL, otherwise a TablePhysicalIdentifierImpl.
        return m_revisionTable.hasCustomSql() ? new QueryImpl(m_revisionTable)
                : new TablePhysicalIdentifierImpl(m_revisionTable);
    }

    public UUID getPublishedConnectionTableLuid() {
        return m_revisionTable.getPublishedConnectionTableLuid();
    }

    public String getName() {
        return m_revisionTable.getName();
    }

    public boolean getVisible() {
        return m_revisionTable.getVisible();
    }
}

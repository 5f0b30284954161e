/*
 * Describes a revision table that has no custom SQL by its qualified name, its caption and its
 * optional database and schema names, all read from the wrapped RevisionTable on each call.
 */
package com.elverel.domain.content.publishedconnections.interfaceadapters;

import com.elverel.domain.content.publishedconnections.ITablePhysicalIdentifier;
import com.elverel.domain.content.publishedconnections.entity.RevisionTable;

import java.util.Optional;

import javax.annotation.Nonnull;

public class TablePhysicalIdentifierImpl implements ITablePhysicalIdentifier {
    private final RevisionTable m_revisionTable;

    public TablePhysicalIdentifierImpl(RevisionTable revisionTable) {
        m_revisionTable = revisionTable;
    }

    @Nonnull
    @Override
    public String getQualifiedName() {
        return m_revisionTable.getQualifiedName();
    }

    @Nonnull
    @Override
    public String getCaption() {
        return m_revisionTable.getCaption();
    }

    @Override
    public Optional<String> getDatabaseName() {
        // Database and schema names may be null on the entity, so they are wrapped in Optional and
        // callers get Optional.empty() instead of null.
        return Optional.ofNullable(m_revisionTable.getDatabaseName());
    }

    @Override
    public Optional<String> getSchemaName() {
        return Optional.ofNullable(m_revisionTable.getSchemaName());
    }

    @Override
    public String toString() {
        return "TablePhysicalIdentifierImpl{" + "revisionTable=" + m_revisionTable + '}';
    }
}

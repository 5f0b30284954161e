/*
 * Assembles a published connection table from its Table entity, its active RevisionTable, a site
 * and an optional project, tags and parent connection, all gathered through the nested Builder.
 * Identity, ownership, timestamps and description are read from the Table entity, and extract
 * state comes from the active revision table and its revision. The site and project supply only
 * ids and names. The physical source is chosen once, at construction, by whether the active
 * revision table has custom SQL. Table, revision table and site are required, and build() throws a
 * NullPointerException from Guava's checkNotNull when any of them is missing.
 */
package com.elverel.domain.content.publishedconnections.interfaceadapters;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishedconnections.IPhysicalSource;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTable;
import com.elverel.domain.content.publishedconnections.entity.PublishedConnection;
import com.elverel.domain.content.publishedconnections.entity.RevisionTable;
import com.elverel.domain.content.publishedconnections.entity.Table;
import com.elverel.domain.site.ISite;

import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

public class PublishedConnectionTableImpl implements IPublishedConnectionTable {

    private final Table m_pconnTable;
    private final RevisionTable m_activeRevisionTable;
    private final IPhysicalSource m_physicalSource;
    private final ISite m_site;
    private final IProject m_project;
    private final Set<String> m_tags;
    private final IPublishedConnection m_parentPconn;

    /**
     * Protected so that instances come from the Builder. The checks run in the order table,
     * revision table, site. The revision table check must come before the hasCustomSql call below,
     * so that a missing revision table fails with its message rather than with a bare
     * NullPointerException.
     */
    protected PublishedConnectionTableImpl(Builder builder) {
        this.m_pconnTable = Preconditions.checkNotNull(builder.m_table, "revision is required");
        this.m_activeRevisionTable =
                Preconditions.checkNotNull(builder.m_activeRevisionTable, "activeRevisionTable is required");
        // Project, tags and parent connection are optional and may be null.
        this.m_project = builder.m_project;
        this.m_site = Preconditions.checkNotNull(builder.m_site, "site is required");
        this.m_tags = builder.m_tags;
        this.m_parentPconn = builder.m_parentPconn;
        // Chosen once and reused by every getPhysicalSource call: a QueryImpl for custom SQL,
        // otherwise a TablePhysicalIdentifierImpl.
        this.m_physicalSource = builder.m_activeRevisionTable.hasCustomSql()
                ? new QueryImpl(builder.m_activeRevisionTable)
                : new TablePhysicalIdentifierImpl(builder.m_activeRevisionTable);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public ContentType getType() {
        return ContentType.VIRTUALCONNECTIONTABLE;
    }

    @Override
    public String getName() {
        return m_pconnTable.getName();
    }

    public String getContainerName() {
        return m_project == null ? null : m_project.getName();
    }

    public Integer getParentProjectId() {
        return m_project == null ? null : m_project.getId();
    }

    @Override
    public Collection<String> getTags() {
        // Tags stay null when withTags was never called, so null is replaced here by an empty set.
        return m_tags == null ? Collections.emptySet() : m_tags;
    }

    public UUID getLuidAsUuid() {
        return m_pconnTable.getLuid();
    }

    @Override
    public String getLuid() {
        // The string LUID is the UUID from the Table entity in its standard text form.
        return getLuidAsUuid().toString();
    }

    @Override
    public IPublishedConnection getParentPublishedConnection() {
        return m_parentPconn;
    }

    @Override
    public int getParentPublishedConnectionId() {
        // Reads the id from the published connection linked to the Table entity, not from the
        // parent connection given to the builder, so it does not depend on that one being set.
        return getParentPublishedConnectionEntity().getId();
    }

    @Override
    public boolean isExtractEnabled() {
        return m_activeRevisionTable.getRevision().isExtractEnabled();
    }

    @Override
    public Date getExtractsRefreshedAt() {
        final Instant value = m_activeRevisionTable.getExtractRefreshedAt();
        // Converts the stored Instant to a Date and keeps null when no refresh time is recorded.
        return value == null ? null : Date.from(value);
    }

    private PublishedConnection getParentPublishedConnectionEntity() {
        return m_pconnTable.getPublishedConnection();
    }

    @Override
    public int getId() {
        Preconditions.checkState(m_pconnTable != null,
                "getId is not supported when there is no associated table content item.");
        return m_pconnTable.getId();
    }

    @Override
    public int getSiteId() {
        return m_site.getId();
    }

    public int getOwnerId() {
        return m_pconnTable.getOwnerId();
    }

    @Override
    public Date getCreatedAt() {
        return m_pconnTable.getCreatedAt();
    }

    @Override
    public Date getUpdatedAt() {
        return m_pconnTable.getUpdatedAt();
    }

    @Override
    public String getDescription() {
        return m_pconnTable.getDescription();
    }

    @Override
    public IPhysicalSource getPhysicalSource() {
        return m_physicalSource;
    }

    public static class Builder {
        private Table m_table;
        private RevisionTable m_activeRevisionTable;
        private IProject m_project;
        private ISite m_site;
        private Set<String> m_tags;
        private IPublishedConnection m_parentPconn;

        public Builder withTable(Table val) {
            this.m_table = val;
            return this;
        }

        public Builder withRevisionTable(RevisionTable val) {
            this.m_activeRevisionTable = val;
            return this;
        }

        public Builder withProject(IProject val) {
            this.m_project = val;
            return this;
        }

        public Builder withSite(ISite val) {
            this.m_site = val;
            return this;
        }

        public Builder withTags(Collection<String> val) {
            // Copies into an ImmutableSet, so later changes to the caller's collection do not show
            // through and duplicates collapse into one. A null collection becomes an empty set.
            this.m_tags = (val == null) ? Collections.emptySet() : ImmutableSet.copyOf(val);
            return this;
        }

        public Builder withParentPublishedConnection(IPublishedConnection parentPconn) {
            this.m_parentPconn = parentPconn;
            return this;
        }

        /**
         * May be called more than once, and each call makes a new instance from the builder's
         * current values.
         */
        public PublishedConnectionTableImpl build() {
            return new PublishedConnectionTableImpl(this);
        }
    }

    @Override
    public String toString() {
        return "TableEntityAdapterImpl{" + "table=" + m_pconnTable + ", project=" + m_project + ", tags=" + m_tags
                + '}';
    }
}

/*
 * Wraps one revision entity of a published connection behind IPublishedConnectionRevision, reading
 * most values straight from the entity and its parent connection. The revision's tables are
 * converted to PublishedConnectionRevisionTableImpl adapters once, in the constructor, and then
 * reused. A lookup of a single table by connection table UUID instead builds a fresh adapter on
 * each call.
 */
package com.elverel.domain.content.publishedconnections.interfaceadapters;

import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevision;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionTable;
import com.elverel.domain.content.publishedconnections.RevisionType;
import com.elverel.domain.content.publishedconnections.entity.Revision;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Interface layer adapter for accessing the properties of a single published connection revision.
 */
public class PublishedConnectionRevisionImpl
        implements IPublishedConnectionRevision {

    private final Revision m_revision;
    private final Collection<IPublishedConnectionRevisionTable> m_convertedTables;

    public PublishedConnectionRevisionImpl(Revision revision) {
        this.m_revision = revision;
        // The list is built once here, so getRevisionTables returns the same list on every call. A
        // null revision fails at this point with NullPointerException.
        m_convertedTables = m_revision.getTables().stream().map(PublishedConnectionRevisionTableImpl::new).collect(Collectors.toList());
    }

    @Override
    public UUID getParentPublishedConnectionLuid() {
        return m_revision.getPublishedConnection().getLuid();
    }

    public int getParentPublishedConnectionId() {
        return m_revision.getPublishedConnection().getId();
    }

    @Override
    public int getOwnerId() {
        return m_revision.getOwnerId();
    }

    public String getChange() {
        return m_revision.getChangeId();
    }

    public String getLuid() {
        return m_revision.getLuid().toString();
    }

    @Override
    public UUID getLuidAsUuid() {
        return m_revision.getLuid();
    }

    @Override
    public int getId() {
        return m_revision.getId();
    }

    public RevisionType getRevisionType() {
        // Translates the entity revision type into the domain RevisionType through the entity's
        // own conversion.
        return m_revision.getRevisionType().toDomainInterfaceType();
    }

    public String getDbClass() {
        return m_revision.getDbClass();
    }

    public Map<String, String> getUnsecuredConnectionAttributes() {
        return m_revision.getUnsecuredConnectionAttributes();
    }

    public Collection<IPublishedConnectionRevisionTable> getRevisionTables() {
        return m_convertedTables;
    }

    public Optional<IPublishedConnectionRevisionTable> getRevisionTableByPublishedConnectionTableLuid(UUID pconnTableLuid) {
        // Queries the entity rather than the cached list. It returns a new adapter when a table
        // matches and an empty Optional otherwise.
        return m_revision.getTableForLuid(pconnTableLuid).flatMap(value -> Optional.of(new PublishedConnectionRevisionTableImpl(value)));
    }

    public IPublishedConnectionRevisionTable requireRevisionTableByPublishedConnectionTableLuid(UUID pconnTableLuid) {
        // Serves callers that treat a missing table as an error: absence throws
        // IllegalStateException naming the requested UUID.
        return getRevisionTableByPublishedConnectionTableLuid(pconnTableLuid)
                .orElseThrow(() -> new IllegalStateException("expected revision table for pconn table luid " + pconnTableLuid));
    }

    public boolean isExtractEnabled() {
        return m_revision.isExtractEnabled();
    }

    public Optional<UUID> getPolicyLuid() {
        return m_revision.getPolicyLuid();
    }

    public boolean revisablePropertiesEquals(IPublishedConnectionRevision other) {
        // Only another PublishedConnectionRevisionImpl can match. Any other implementation returns
        // false even if its values agree, and a null argument fails this instanceof test and also
        // returns false.
        if (!(other instanceof PublishedConnectionRevisionImpl)) {
            return false;
        }
        PublishedConnectionRevisionImpl typedOther = (PublishedConnectionRevisionImpl) other;
        return m_revision.revisablePropertiesEquals(typedOther.m_revision);
    }

    @Override
    public String getName() {
        return m_revision.getName();
    }

    @Override
    public int getSiteId() {
        return m_revision.getSiteId();
    }

    @Override
    public Optional<Integer> getParentProjectId() {
        // The parent connection's project id may be null, in which case this returns an empty
        // Optional.
        return Optional.ofNullable(m_revision.getPublishedConnection().getProjectId());
    }
}

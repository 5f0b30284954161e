/*
 * Presents one published connection, with its owner and containing project, as a searchable
 * virtual connection record for the content index. The constructor rejects null inputs and
 * connections that are not searchable. Getters read from the three wrapped objects each time they
 * are called, widen int ids to Long and convert timestamps to UTC offsets. Owner-related fields
 * come from the owner's system user, and container fields come from the project.
 */
package com.elverel.domain.content.publishedconnections.search;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableSet;
import com.vallalor.contentexploration.client.ContentExplorationClient;
import com.vallalor.voltron.types.ISearchableVirtualConnection;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.solr.ISearchableContentMapper;
import com.elverel.domain.user.IUser;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Implementation of ISearchableVirtualConnection and ISearchableContentMapper
 */
public class SearchablePublishedConnection
        implements ISearchableVirtualConnection, ISearchableContentMapper {

    private final IUser m_owner;
    private final IProject m_project;

    private final IPublishedConnection m_publishedConnection;

    /**
     * Owner: user who owns this PublishedConnection. Project: project
     * containing this PublishedConnection.
     */
    public SearchablePublishedConnection(IPublishedConnection publishedConnection, IUser owner,
                                         IProject project) {
        // checkNotNull throws NullPointerException, and checkState throws IllegalStateException
        // for a connection that is not searchable. The null check comes first, so the isSearchable
        // call cannot fail on null.
        m_publishedConnection = checkNotNull(publishedConnection, "publishedConnection should not be null");
        checkState(publishedConnection.isSearchable(),
                "PublishedConnection should be \"searchable\" in order to be indexed: " + publishedConnection);
        m_owner = checkNotNull(owner, "owner should not be null for pconn id" + publishedConnection.getId());
        m_project = checkNotNull(project, "project should not be null for pconn id" + publishedConnection.getId());
    }

    @Override
    public String getTitle() {
        // Fails with NullPointerException instead of returning a null title.
        checkNotNull(m_publishedConnection.getName());
        return m_publishedConnection.getName();
    }

    @Override
    public Long getSiteId() {
        return (long) m_publishedConnection.getSiteId();
    }

    public String getSyncToken() {
        // Passes this whole object, so the token is built from whatever the client reads off these
        // getters.
        return ContentExplorationClient.generateSyncToken(this);
    }

    @Override
    public Long getId() {
        m_publishedConnection.getId();
        return (long) m_publishedConnection.getId();
    }

    public String getContentType() {
        // The enum constant's name in lower case, for example VIRTUALCONNECTION becomes
        // "virtualconnection".
        return ContentType.VIRTUALCONNECTION.name().toLowerCase();
    }

    @Override
    public OffsetDateTime getCreatedTime() {
        // A missing creation time throws NullPointerException; a present one keeps its instant and
        // is shown at UTC.
        checkNotNull(m_publishedConnection.getCreatedAt());
        return m_publishedConnection.getCreatedAt().toInstant().atOffset(ZoneOffset.UTC);
    }

    @Override
    public String getDescription() {
        return m_publishedConnection.getDescription();
    }

    @Override
    public OffsetDateTime getModifiedTime() {
        // Like the creation time, a missing update time throws NullPointerException instead of
        // giving null.
        checkNotNull(m_publishedConnection.getUpdatedAt());
        return m_publishedConnection.getUpdatedAt().toInstant().atOffset(ZoneOffset.UTC);
    }

    public String getOwnerAlias() {
        return m_owner.getSystemUser().getName();
    }

    public String getOwnerDomain() {
        return m_owner.getSystemUser().getDomain().getName();
    }

    @Override
    public Long getOwnerId() {
        return (long) m_owner.getId();
    }

    public String getOwnerName() {
        return m_owner.getSystemUser().getFriendlyName();
    }

    public String getOwnerEmail() {
        return m_owner.getEmail();
    }

    @Override
    public Long getParentProjectId() {
        return (long) m_project.getId();
    }

    @Override
    public String getLuid() {
        return m_publishedConnection.getLuid();
    }

    @Override
    public String getSiteLuid() {
        return m_publishedConnection.getSiteLuid().toString();
    }

    @Override
    public String getContainerName() {
        return m_project.getName();
    }

    @Override
    public String getParentProjectLuid() {
        return m_project.getLuid();
    }

    public Set<Long> getAllOwners() {
        // ImmutableSet drops duplicates, so if the owner also owns the project, owner id 5 and
        // project owner 5 give the set {5}.
        return ImmutableSet.<Long>of((long) m_owner.getId(), (long) m_project.getOwnerId());
    }

    @Override
    public List<String> getTags() {
        // A null tag collection stays null; otherwise a new ArrayList copy is returned, so
        // changing it leaves the connection untouched.
        if (m_publishedConnection.getTags() == null) {
            return null;
        }
        return new ArrayList<String>(m_publishedConnection.getTags());
    }

    @Override
    public Boolean getHasExtracts() {
        return m_publishedConnection.isExtractEnabled();
    }

    public OffsetDateTime getExtractIncrementedTime() {
        // Always null; no incremental extract time is reported.
        return null;
    }

    @Override
    public OffsetDateTime getExtractRefreshedTime() { return (m_publishedConnection.getExtractsRefreshedAt() == null)
            ? null
            : m_publishedConnection.getExtractsRefreshedAt().toInstant().atOffset(ZoneOffset.UTC);
    }

    /**
     * Always false, whatever the connection's extract settings.
     */
    public Boolean getHasIncrementalExtract() { return false; }

    @Override
    public String getDataPolicyLuid() {
        // With no policy, the result is null rather than the string "null".
        return Objects.toString(m_publishedConnection.getPolicyLuid().orElse(null), null);
    }
}

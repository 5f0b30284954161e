/*
 * Presents a stored published connection entity through IPublishedConnection, enriched with its
 * active revision, parent project, site and tags. Id, name, owner and dates come from the entity.
 * Database class, connection attributes, policy, extract flag and refresh time come from the
 * active revision, and container name and project id and UUID come from the project. The
 * package-level Builder's build() runs the constructor checks. When the revision or project is
 * absent, the getters that depend on it return null, empty or false instead of failing.
 */
package com.elverel.domain.content.publishedconnections.interfaceadapters;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.entity.PublishedConnection;
import com.elverel.domain.content.publishedconnections.entity.Revision;
import com.elverel.domain.site.ISite;

import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Interface layer adapter implementation that combines a publishedConnection with its active revision, project, site,
 * and tags.
 */
public class PublishedConnectionImpl implements IPublishedConnection {

    private final PublishedConnection m_pconn;
    private final Revision m_activeRevision;
    private final IProject m_project;
    private final ISite m_site;
    private final Set<String> m_tags;

    protected PublishedConnectionImpl(Builder builder) {
        // A missing entity or site fails with NullPointerException carrying the given message.
        // Project, revision and tags may stay null.
        this.m_pconn = Preconditions.checkNotNull(builder.m_pconn, "pconn is required");
        this.m_activeRevision = builder.m_activeRevision;
        this.m_project = builder.m_project;
        this.m_site = Preconditions.checkNotNull(builder.m_site, "site is required");
        this.m_tags = builder.m_tags;
        // Only an activated connection needs a revision. Activated with no revision throws
        // IllegalStateException. An inactive connection with no revision is accepted, and its
        // revision-based getters later return null, empty or false.
        Preconditions.checkState(!m_pconn.isActivated() || m_activeRevision != null,
                "active revision is required when pconn is activated for " + this.toString());
    }

    /**
     * Static method to access the PublishedConnectionImpl builder.  Should generally only be used by {@link
     * PublishedConnectionImplFactory}
     * @return new builder for PublishedConnectionImpl
     */
    static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public int getId() {
        return m_pconn.getId();
    }

    @Override
    public String getLuid() {
        // Returns the entity's UUID in string form; getLuidAsUuid returns the same UUID without
        // conversion.
        return m_pconn.getLuid().toString();
    }

    @Override
    public ContentType getType() {
        return ContentType.VIRTUALCONNECTION;
    }

    @Override
    public String getName() {
        return m_pconn.getName();
    }

    public String getContainerName() {
        // A connection with no parent project has no container name.
        return m_project == null ? null : m_project.getName();
    }

    @Override
    public int getOwnerId() {
        return m_pconn.getOwnerId();
    }

    @Override
    public Date getCreatedAt() {
        return m_pconn.getCreatedAt();
    }

    @Override
    public Date getUpdatedAt() {
        return m_pconn.getUpdatedAt();
    }

    public UUID getParentProjectLuid() {
        // Parses the project's string luid. A luid that is not a valid UUID string makes
        // UUID.fromString throw IllegalArgumentException.
        return m_project == null ? null : UUID.fromString(m_project.getLuid());
    }

    public String getExtractableObjectId() {
        return getLuid();
    }

    @Override
    public Date getExtractsRefreshedAt() {
        if (m_activeRevision == null) {
            return null;
        }
        final Instant value = m_activeRevision.getExtractRefreshedAt();
        // Converts the revision's Instant to a Date. The result is null when there is no revision
        // or no recorded refresh time.
        return value == null ? null : Date.from(value);
    }

    @Override
    public boolean isSearchable() {
        // Searchability follows the activation flag, so an inactive connection is not searchable.
        return m_pconn.isActivated();
    }

    public boolean isActivated() {
        return m_pconn.isActivated();
    }

    @Override
    public Optional<UUID> getPolicyLuid() {
        if (m_activeRevision == null) {
            return Optional.empty();
        }

        return m_activeRevision.getPolicyLuid();
    }

    @Override
    public UUID getLuidAsUuid() {
        return m_pconn.getLuid();
    }

    @Override
    public String getDescription() {
        return m_pconn.getDescription();
    }

    @Override
    public Integer getParentProjectId() {
        return m_project == null ? null : m_project.getId();
    }

    @Override
    public Collection<String> getTags() {
        // Tags set through the builder are already an immutable set. A null here means withTags
        // was never called, and callers get an empty set instead.
        return m_tags == null ? Collections.emptySet() : m_tags;
    }

    @Override
    public int getSiteId() {
        return m_pconn.getSiteId();
    }

    @Override
    public UUID getSiteLuid() {
        // Parses the site's string luid. The site is never null after construction, so only a
        // malformed luid string can fail here.
        return UUID.fromString(m_site.getLuid());
    }

    public String getDbClass() {
        if (m_activeRevision == null) {
            return null;
        }
        return m_activeRevision.getDbClass();
    }

    public Map<String, String> getUnsecuredConnectionAttributes() {
        if (m_activeRevision == null) {
            return Collections.emptyMap();
        }
        // Wraps the revision's map in an unmodifiable view, so callers cannot change the
        // revision's attributes through this getter.
        return Collections.unmodifiableMap(m_activeRevision.getUnsecuredConnectionAttributes());
    }

    @Override
    public boolean isExtractEnabled() {
        if (m_activeRevision == null) {
            return false;
        }
        return m_activeRevision.isExtractEnabled();
    }

    @Override
    public String toString() {
        return "PublishedConnectionAdapterImpl{" +
                "pconn=" + m_pconn +
                ", activeRevision=" + m_activeRevision +
                ", project=" + m_project +
                ", site=" + m_site +
                ", tags=" + m_tags +
                '}';
    }

    /**
     * PublishedConnection Builder
     */
    @SuppressWarnings("JavaDoc")
    public static class Builder {

        private PublishedConnection m_pconn;
        private Revision m_activeRevision;
        private IProject m_project;
        private ISite m_site;
        private Set<String> m_tags;

        /**
         * Package access only.  Don't create a builder directly. Use {@link PublishedConnectionImpl#newBuilder()}
         */
        Builder() {
        }

        public Builder withPconn(PublishedConnection val) {
            m_pconn = val;
            return this;
        }

        public Builder withActiveRevision(Revision val) {
            m_activeRevision = val;
            return this;
        }

        public Builder withProject(IProject val) {
            m_project = val;
            return this;
        }

        public Builder withSite(ISite val) {
            m_site = val;
            return this;
        }

        public Builder withTags(Collection<String> val) {
            // Copies into an ImmutableSet, which drops duplicates: ["a", "a", "b"] becomes {a, b}.
            // Later changes to the caller's collection are not seen. A null collection becomes an
            // empty set.
            m_tags = val == null ? Collections.emptySet() : ImmutableSet.copyOf(val);
            return this;
        }

        /**
         * Final build method.
         * @return The built PublishedConnectionImpl.
         */
        public PublishedConnectionImpl build() {
            return new PublishedConnectionImpl(this);
        }
    }
}

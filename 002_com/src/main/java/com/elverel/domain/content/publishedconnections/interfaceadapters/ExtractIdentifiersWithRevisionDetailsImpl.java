/*
 * Bundles a published connection UUID, a revision UUID, the revision type, a site UUID and the
 * extract identifiers into one immutable value. Callers fill a Builder and call build(), and the
 * constructor rejects any missing part, so a built instance always has all five set. The extract
 * id and result version are read through the nested IExtractIdentifiers rather than stored a
 * second time. Equality and hashing cover all five fields.
 */
package com.elverel.domain.content.publishedconnections.interfaceadapters;

import com.elverel.domain.content.publishedconnections.IExtractIdentifiers;
import com.elverel.domain.content.publishedconnections.IExtractIdentifiersWithRevisionDetails;
import com.elverel.domain.content.publishedconnections.RevisionType;

import java.util.Objects;
import java.util.UUID;

/**
 * Concrete impl of {@link IExtractIdentifiersWithRevisionDetails}.
 */
public final class ExtractIdentifiersWithRevisionDetailsImpl implements IExtractIdentifiersWithRevisionDetails {

    private final UUID m_publishedConnectionLuid;
    private final UUID m_revisionLuid;
    private final RevisionType m_revisionType;
    private final UUID m_siteLuid;
    private final IExtractIdentifiers m_extractIdentifiers;

    /**
     * Each field is read from the builder once, at construction. Later with... calls on the same
     * builder therefore do not change instances already built.
     */
    private ExtractIdentifiersWithRevisionDetailsImpl(Builder builder) {
        // Every field is required. If any field was never set on the builder,
        // Objects.requireNonNull throws NullPointerException here and build() returns nothing.
        m_publishedConnectionLuid = Objects.requireNonNull(builder.m_publishedConnectionLuid);
        m_revisionLuid = Objects.requireNonNull(builder.m_revisionLuid);
        m_revisionType = Objects.requireNonNull(builder.m_revisionType);
        m_siteLuid = Objects.requireNonNull(builder.m_siteLuid);
        m_extractIdentifiers = Objects.requireNonNull(builder.m_extractIdentifiers);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Delegates to the nested identifiers, so this value and its IExtractIdentifiers always agree
     * on the extract id and result version.
     */
    public String getExtractId() {
        return m_extractIdentifiers.getExtractId();
    }

    public Integer getExtractResultVersion() {
        return m_extractIdentifiers.getExtractResultVersion();
    }

    public UUID getPublishedConnectionLuid() {
        return m_publishedConnectionLuid;
    }

    public UUID getRevisionLuid() {
        return m_revisionLuid;
    }

    public RevisionType getRevisionType() {
        return m_revisionType;
    }

    public UUID getSiteLuid() {
        return m_siteLuid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExtractIdentifiersWithRevisionDetailsImpl that = (ExtractIdentifiersWithRevisionDetailsImpl) o;
        // All five fields take part. Two details that differ only in revision type, or only in the
        // extract result version inside the identifiers, are not equal. No field is null after
        // construction, so equals is called on them directly.
        return m_publishedConnectionLuid.equals(that.m_publishedConnectionLuid) &&
                m_revisionLuid.equals(that.m_revisionLuid) &&
                m_revisionType == that.m_revisionType &&
                m_siteLuid.equals(that.m_siteLuid) &&
                m_extractIdentifiers.equals(that.m_extractIdentifiers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_publishedConnectionLuid, m_revisionLuid, m_revisionType, m_siteLuid, m_extractIdentifiers);
    }

    @Override
    public String toString() {
        return "ExtractIdentifiersWithRevisionDetailsImpl{" +
                "m_publishedConnectionLuid=" + m_publishedConnectionLuid +
                ", m_revisionLuid=" + m_revisionLuid +
                ", m_revisionType=" + m_revisionType +
                ", m_siteLuid=" + m_siteLuid +
                ", m_extractIdentifiers=" + m_extractIdentifiers +
                '}';
    }

    /**
     * Holds values until build(). The setters accept null and return the builder for chaining; the
     * non-null checks happen only in the constructor.
     */
    public static final class Builder {
        private UUID m_publishedConnectionLuid;
        private UUID m_revisionLuid;
        private RevisionType m_revisionType;
        private UUID m_siteLuid;
        private IExtractIdentifiers m_extractIdentifiers;

        private Builder() {
        }

        public Builder withPublishedConnectionLuid(UUID val) {
            m_publishedConnectionLuid = val;
            return this;
        }

        public Builder withRevisionLuid(UUID val) {
            m_revisionLuid = val;
            return this;
        }

        public Builder withRevisionType(RevisionType val) {
            m_revisionType = val;
            return this;
        }

        public Builder withSiteLuid(UUID val) {
            m_siteLuid = val;
            return this;
        }

        public Builder withExtractIdentifiers(IExtractIdentifiers val) {
            m_extractIdentifiers = val;
            return this;
        }

        public ExtractIdentifiersWithRevisionDetailsImpl build() {
            return new ExtractIdentifiersWithRevisionDetailsImpl(this);
        }
    }
}

/*
 * Carries the extract-related properties of a published connection: extract id, result version,
 * pending command id, immutability flag, extract version, last refresh time, and per-table
 * properties keyed by UUID. Instances are made only through the Builder, which accepts any value
 * including null. The private constructor takes over the builder's field values without checks.
 * Getters return the stored values with two exceptions: the extract version is converted from the
 * entity type to the domain type, and a missing table map comes back as an empty map. No equals or
 * hashCode is defined, so instances compare by identity.
 */
package com.elverel.domain.content.publishedconnections.interfaceadapters;

import com.google.common.base.MoreObjects;
import com.elverel.domain.content.publishedconnections.IExtractProperties;
import com.elverel.domain.content.publishedconnections.ITableExtractProperties;
import com.elverel.domain.content.publishedconnections.entity.ExtractVersion;

import java.time.Instant;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Container class for the extract properties of a published connection.
 */
public final class ExtractPropertiesImpl implements IExtractProperties {

    private final String m_extractId;
    private final Integer m_extractResultVersion;
    private final String m_extractPendingCommandId;
    /**
     * Stays false unless withExtractImmutable(true) was called, because the builder's primitive
     * field starts at false.
     */
    private final boolean m_extractImmutable;
    /**
     * Stored as the entity ExtractVersion. getExtractVersion converts it to the domain type of the
     * same simple name.
     */
    private final ExtractVersion m_extractVersion;
    private final Instant m_extractRefreshedAt;
    private final Map<UUID, ITableExtractProperties> m_tablePropertiesByLuid;

    /**
     * static method to access the builder
     *
     * @return new builder for ExtractProperties
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    private ExtractPropertiesImpl(Builder builder) {
        m_extractId = builder.m_extractId;
        m_extractResultVersion = builder.m_extractResultVersion;
        m_extractPendingCommandId = builder.m_extractPendingCommandId;
        m_extractImmutable = builder.m_extractImmutable;
        m_extractVersion = builder.m_extractVersion;
        m_extractRefreshedAt = builder.m_extractRefreshedAt;
        // Keeps the map reference exactly as it was passed to the builder. It is null when
        // withTablePropertiesByLuid was never called.
        m_tablePropertiesByLuid = builder.m_tablePropertiesByLuid;
    }

    /**
     * {@inheritDoc }
     */
    public String getExtractId() {
        return m_extractId;
    }

    /**
     * {@inheritDoc }
     */
    public Integer getExtractResultVersion() {
        return m_extractResultVersion;
    }

    /**
     * {@inheritDoc }
     */
    public String getExtractPendingCommandId() {
        return m_extractPendingCommandId;
    }

    /**
     * {@inheritDoc }
     */
    public boolean isExtractImmutable() {
        return m_extractImmutable;
    }

    /**
     * {@inheritDoc }
     */
    public Instant getExtractRefreshedAt() {
        return m_extractRefreshedAt;
    }

    // Converts the entity extract version into the domain-level extract version.
    public com.elverel.domain.content.publishedconnections.ExtractVersion getExtractVersion() {
        // An unset version maps to null rather than to any domain value.
        if (m_extractVersion == null) {
            return null;
        }
        // Looks up the domain type by the value the entity version reports. The result therefore
        // depends on that value, not on the entity object itself.
        return com.elverel.domain.content.publishedconnections.ExtractVersion.valueOf(m_extractVersion.getValue());
    }

    /**
     * {@inheritDoc }
     */
    public Map<UUID, ITableExtractProperties> getTableProperiesByLuid() {
        // Never returns null. An unset table map yields an immutable empty map, and a set map is
        // returned as it is.
        return MoreObjects.firstNonNull(m_tablePropertiesByLuid, Collections.emptyMap());
    }

    @Override
    public String toString() {
        // Prints the raw fields. An unset table map shows as null here even though the getter
        // reports it as empty, and the version appears in its entity form.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("extractId", m_extractId)
                .append("extractResultVersion", m_extractResultVersion)
                .append("extractPendingCommandId", m_extractPendingCommandId)
                .append("extractImmutable", m_extractImmutable)
                .append("extractVersion", m_extractVersion)
                .append("extractRefreshedAt", m_extractRefreshedAt)
                .append("tablePropertiesByLuid", m_tablePropertiesByLuid)
                .toString();
    }

    /**
     * ExtractProperties Builder
     */
    public static final class Builder {
        private String m_extractId;
        private Integer m_extractResultVersion;
        private String m_extractPendingCommandId;
        private boolean m_extractImmutable;
        private ExtractVersion m_extractVersion;
        private Instant m_extractRefreshedAt;
        private Map<UUID, ITableExtractProperties> m_tablePropertiesByLuid;

        private Builder() {
        }

        public Builder withExtractId(String val) {
            m_extractId = val;
            return this;
        }

        public Builder withExtractResultVersion(Integer val) {
            m_extractResultVersion = val;
            return this;
        }

        public Builder withExtractPendingCommandId(String val) {
            m_extractPendingCommandId = val;
            return this;
        }

        public Builder withExtractImmutable(boolean val) {
            m_extractImmutable = val;
            return this;
        }

        public Builder withExtractVersion(ExtractVersion extractVersion) {
            m_extractVersion = extractVersion;
            return this;
        }

        public Builder withExtractRefreshedAt(Instant val) {
            m_extractRefreshedAt = val;
            return this;
        }

        public Builder withTablePropertiesByLuid(Map<UUID, ITableExtractProperties> val) {
            m_tablePropertiesByLuid = val;
            return this;
        }

        public ExtractPropertiesImpl build() {
            return new ExtractPropertiesImpl(this);
        }
    }
}

/*
 * Bundles the changes to apply to a published connection's extract: id, result version, pending
 * command id, validity, format, size and per-table refresh times. Values are set on Builder and
 * copied once in the constructor. Unset object fields stay null and are exposed as empty
 * Optionals, while the two boolean flags default to false and the table updates default to an
 * empty list.
 */
package com.elverel.domain.content.publishedconnections;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

/**
 * The class for the parameters to the method for updating properties of a published connection extract.
 */
public class UpdateExtractPropertiesParams {

    /*
     * Properties for the published connection.
     */
    private final String m_extractId;
    private final Integer m_extractResultVersion;
    private final String m_extractPendingCommandId;
    private final boolean m_clearExtractPendingCommandId;
    /**
     * Declared boxed, but the builder always supplies a primitive, so it is never null and
     * unboxing in getMarkExtractValid cannot throw NullPointerException.
     */
    private final Boolean m_markExtractValid;

    /*
     * Per-table extract updates.
     */
    private Collection<TableUpdate> m_tableUpdates;

    /*
     * Extract format.
     */
    private final ExtractVersion m_extractVersion;

    /*
     * Extract size.
     */
    private final Long m_extractSize;

    /**
     * Package-private, so callers obtain instances through newBuilder().build(). The table update
     * collection is the builder's own reference and is not copied again.
     */
    UpdateExtractPropertiesParams(final Builder builder) {
        m_extractId = builder.m_extractId;
        m_extractResultVersion = builder.m_extractResultVersion;
        m_extractPendingCommandId = builder.m_extractPendingCommandId;
        m_clearExtractPendingCommandId = builder.m_clearExtractPendingCommandId;
        m_markExtractValid = builder.m_markExtractValid;
        m_tableUpdates = builder.m_tableUpdates;
        m_extractVersion = builder.m_extractVersion;
        m_extractSize = builder.m_extractSize;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Optional<String> getExtractId() {
        return Optional.ofNullable(m_extractId);
    }

    public Optional<Integer> getExtractResultVersion() {
        return Optional.ofNullable(m_extractResultVersion);
    }

    public Optional<String> getExtractPendingCommandId() {
        return Optional.ofNullable(m_extractPendingCommandId);
    }

    public Optional<Long> getExtractSize() {
        return Optional.ofNullable(m_extractSize);
    }

    public boolean getClearExtractPendingCommandId() {
        return m_clearExtractPendingCommandId;
    }

    /**
     * False unless withMarkExtractValid(true) was called.
     */
    public boolean getMarkExtractValid() {
        return m_markExtractValid;
    }

    /**
     * Never null: it is either the builder's default empty ArrayList or the immutable copy made by
     * withTableUpdates.
     */
    public Collection<TableUpdate> getTableUpdates() {
        return m_tableUpdates;
    }

    /**
     * Returns the constant looked up again through ExtractVersion.valueOf on its integer value, or
     * empty when no version was set.
     */
    public Optional<ExtractVersion> getExtractVersion() {
        if (m_extractVersion == null)
            return Optional.empty();

        return Optional.of(ExtractVersion.valueOf(m_extractVersion.getValue()));
    }

    /**
     * TableUpdates present the latest data on a published connection table such as:
     * <ul>
     * <li>Table LUID</li>
     * <li>Table's refresh date</li>
     * </ul>
     */
    public static class TableUpdate {
        /**
         * Neither field is checked for null.
         */
        private final UUID m_tableLuid;
        private final Instant m_tableExtractUpdatedAt;

        public TableUpdate(UUID tableLuid, Instant tableExtractUpdatedAt) {
            this.m_tableLuid = tableLuid;
            this.m_tableExtractUpdatedAt = tableExtractUpdatedAt;
        }

        public UUID getTableLuid() {
            return m_tableLuid;
        }

        public Instant getTableExtractRefreshedAt() {
            return m_tableExtractUpdatedAt;
        }
    }

    /**
     * Builder for UpdateExtractPropertiesParams
     */
    public static class Builder {
        private String m_extractId;
        private Integer m_extractResultVersion;
        private String m_extractPendingCommandId;
        private boolean m_clearExtractPendingCommandId;
        private boolean m_markExtractValid;
        private ExtractVersion m_extractVersion;
        /**
         * Default empty list, so getTableUpdates is non-null even when withTableUpdates is never
         * called; this default list is mutable, unlike the copy that withTableUpdates stores.
         */
        private Collection<TableUpdate> m_tableUpdates = new ArrayList<>();
        private Long m_extractSize;

        Builder() {
        }

        public Builder withExtractId(final String val) {
            m_extractId = val;
            return this;
        }

        public Builder withExtractResultVersion(final Integer val) {
            m_extractResultVersion = val;
            return this;
        }

        public Builder withExtractPendingCommandId(final String val) {
            m_extractPendingCommandId = val;
            return this;
        }

        public Builder withClearExtractPendingCommandId(final boolean val) {
            m_clearExtractPendingCommandId = val;
            return this;
        }

        public Builder withMarkExtractValid(final boolean val) {
            m_markExtractValid = val;
            return this;
        }

        /**
         * Replaces rather than appends, so a second call discards the first list.
         * ImmutableList.copyOf throws NullPointerException for a null collection or any null
         * element, and later changes to the caller's collection do not reach the params.
         */
        public Builder withTableUpdates(final Collection<TableUpdate> tableUpdates) {
            m_tableUpdates = ImmutableList.copyOf(tableUpdates);
            return this;
        }

        public Builder withExtractSize(final Long size) {
            m_extractSize = size;
            return this;
        }

        /**
         * Can be called more than once; each instance built this way shares the builder's current
         * table update list.
         */
        public UpdateExtractPropertiesParams build() {
            return new UpdateExtractPropertiesParams(this);
        }

        public Builder withExtractVersion(ExtractVersion extractVersion) {
            m_extractVersion = extractVersion;
            return this;
        }
    }
}

/*
 * Extends the update parameters with what creating a revision also needs: a site id, which is
 * required, and an optional published connection luid. The nested Builder adds setters for both
 * and overrides each inherited setter only to return its own type. That way a chain started at
 * newBuilder() stays on this builder and ends in a build() that returns the create type.
 */
package com.elverel.domain.content.publishedconnections;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

public final class CreatePublishedConnectionRevisionParams extends
    UpdatePublishedConnectionRevisionParams {

    private final int m_siteId;
    private final UUID m_pconnLuid;

    private CreatePublishedConnectionRevisionParams(Builder builder) {
        super(builder);

        // Runs after the parent constructor has read the builder; creation requires a name, so a
        // null one throws NullPointerException.
        Preconditions.checkNotNull(builder.m_name);
        m_pconnLuid = builder.m_pconnLuid;
        // m_siteId is boxed so an unset id stays null and fails this check instead of defaulting
        // to 0.
        m_siteId = Preconditions.checkNotNull(builder.m_siteId);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getSiteId() {
        return m_siteId;
    }

    /**
     * Empty when withPconnLuid was never called or was given null.
     */
    public Optional<UUID> getPconnLuid() {
        return Optional.ofNullable(m_pconnLuid);
    }

    public static final class Builder extends UpdatePublishedConnectionRevisionParams.Builder {

        private Integer m_siteId;
        private UUID m_pconnLuid;

        Builder() {
        }

        public Builder withSiteId(int val) {
            m_siteId = val;
            return this;
        }

        public Builder withPconnLuid(UUID val) {
            m_pconnLuid = val;
            return this;
        }

        @Override
        public Builder withPolicyLuid(UUID val) {
            super.withPolicyLuid(val);
            return this;
        }

        @Override
        public Builder withExtractEnabled(Boolean val) {
            super.withExtractEnabled(val);
            return this;
        }

        @Override
        public Builder withPolicyLuidCleared(boolean val) {
            super.withPolicyLuidCleared(val);
            return this;
        }

        @Override
        public Builder withName(String val) {
            super.withName(val);
            return this;
        }

        @Override
        public Builder withTableParams(Collection<TableParams> val) {
            super.withTableParams(val);
            return this;
        }

        @Override
        public Builder withConnectionAttributes(Collection<ConnectionAttributeParams> val) {
            super.withConnectionAttributes(val);
            return this;
        }

        @Override
        public CreatePublishedConnectionRevisionParams build() {
            return new CreatePublishedConnectionRevisionParams(this);
        }
    }
}

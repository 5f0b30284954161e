/*
 * Immutable pair of a numeric site id and a site LUID, created only through its builder. Builder
 * setters return the builder for chaining, and build copies the current values into a new Site, so
 * later builder changes do not affect an already built one.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import java.util.UUID;

/**
 * This domain model represents a site.
 */
public final class Site {
    private final UUID m_luid;
    private final int m_id;

    private Site(final Builder builder) {
        m_luid = builder.m_luid;
        m_id = builder.m_id;
    }

    /**
     * Gets the builder
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public UUID getLuid() {
        return m_luid;
    }

    /**
     * Gets the id
     */
    public int getId() {
        return m_id;
    }

    /**
     * Builder for the site object
     */
    public static final class Builder {
        private UUID m_luid;
        /**
         * Defaults to 0, and m_luid to null, when the matching setter is skipped.
         */
        private int m_id;

        private Builder() {
        }

        public Builder withLuid(final UUID val) {
            m_luid = val;
            return this;
        }

        public Builder withId(final int val) {
            m_id = val;
            return this;
        }

        public Site build() {
            return new Site(this);
        }
    }
}

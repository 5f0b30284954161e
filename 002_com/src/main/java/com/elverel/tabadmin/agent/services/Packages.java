package com.elverel.tabadmin.agent.services;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.elverel.service.Package;

import java.util.List;

/**
 * Represents the packages installed or uninstalled
 */
@JsonDeserialize(builder = Packages.Builder.class)
public final class Packages {

    /**
     * Both fields stay null until the builder sets them, and the getters return them as they are.
     */
    private String m_hostId;
    private List<Package> m_packages;

    private Packages() {}

    /**
     * Gets all of the packages installed on the host
     * @return A list of packages, null if none were set
     */
    public List<Package> getPackages() {
        return m_packages;
    }

    /**
     * Get the host ID
     * @return The host ID, null if no host ID was set.
     */
    public String getHostId() {
        return m_hostId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("hostId", m_hostId)
                .add("packages", m_packages)
                .toString();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        } else if (obj.getClass() != getClass()) {
            return false;
        }

        final Packages other = (Packages) obj;

        return Objects.equal(m_hostId, other.m_hostId) &&
                Objects.equal(m_packages, other.m_packages);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_hostId, m_packages);
    }

    /**
     * Packages Builder
     */
    public static final class Builder {
        /**
         * The builder fills one instance, and build() returns that same object each time. A with
         * call after build changes objects already returned.
         */
        private Packages m_target = new Packages();

        /**
         * Jackson instantiates the builder through this constructor, then calls its with-prefixed
         * setters and build().
         */
        @JsonCreator
        public Builder() {}

        /**
         * Builds the Packages object
         @return Returns the Packages object
         */
        public Packages build() {
            return m_target;
        }

        /**
         * Copies the values of another Packages object into this builder
         * @param other The source of information to use in the copy
         * @return The builder for Packages
         */
        public Builder copyOf( final Packages other ) {
            Preconditions.checkNotNull(other);
            m_target.m_hostId = other.m_hostId;
            // The list reference is shared with the source object, not copied.
            m_target.m_packages = other.m_packages;
            return this;
        }

        /**
         * Add the host ID to builder
         * @param hostId Host ID
         * @return The builder for Packages
         */
        public Builder withHostId(final String hostId) {
            // Null throws NullPointerException; an empty string is accepted.
            Preconditions.checkNotNull(hostId);
            m_target.m_hostId = hostId;
            return this;
        }

        /**
         * Add the list of packages to builder
         * @param packages List of packages
         * @return The builder for Packages
         */
        public Builder withPackages(final List<Package> packages) {
            // Null throws NullPointerException; an empty list is accepted.
            Preconditions.checkNotNull(packages);

            m_target.m_packages = packages;
            return this;
        }
    }
}

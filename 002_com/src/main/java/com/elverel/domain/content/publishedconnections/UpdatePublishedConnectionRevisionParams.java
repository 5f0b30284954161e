/*
 * Holds the optional changes for a published connection revision update, set through the nested
 * Builder and read through getters. Callers get a Builder from newBuilder(), call any with...
 * setters in any order, then build(), whose constructor copies each builder field into a final
 * field. Scalar values come back as Optional; the two collections come back as stored.
 */
package com.elverel.domain.content.publishedconnections;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

/**
 * A POJO class that holds optional fields for updating a published connection revision
 */
public class UpdatePublishedConnectionRevisionParams
{
    protected final String m_name;
    protected final Collection<TableParams> m_tableParams;
    protected final Collection<ConnectionAttributeParams> m_connectionAttributeParams;
    /**
     * Boxed so that null, meaning not set, stays distinct from false and reads as empty through
     * getExtractEnabled().
     */
    protected final Boolean m_extractEnabled;
    protected final UUID m_policyLuid;
    /**
     * Not checked against m_policyLuid: a builder may set both a LUID and this flag, and build()
     * accepts that.
     */
    protected final boolean m_policyLuidCleared;

    /**
     * Package-private, so outside this package instances come only from build(); the collections
     * are shared by reference with the builder and caller.
     */
    UpdatePublishedConnectionRevisionParams(final Builder builder)
    {
        m_name = builder.m_name;
        m_tableParams = builder.m_tableParams;
        m_connectionAttributeParams = builder.m_connectionAttributeParams;
        m_extractEnabled = builder.m_extractEnabled;
        m_policyLuid = builder.m_policyLuid;
        m_policyLuidCleared = builder.m_policyLuidCleared;
    }

    /**
     * Creates a {@link UpdatePublishedConnectionRevisionParams} builder instance
     *
     * @return the {@link UpdatePublishedConnectionRevisionParams} builder instance
     */
    public static Builder newBuilder()
    {
        return new Builder();
    }

    public Optional<String> getName()
    {
        return Optional.ofNullable(m_name);
    }

    /**
     * Not wrapped in Optional like the scalar getters: returns null when withTableParams was never
     * called, so callers must null-check.
     */
    public Collection<TableParams> getTableParams()
    {
        return m_tableParams;
    }

    /**
     * Likewise null unless withConnectionAttributes was called.
     */
    public Collection<ConnectionAttributeParams> getConnectionAttributesParams()
    {
        return m_connectionAttributeParams;
    }

    public Optional<Boolean> getExtractEnabled()
    {
        return Optional.ofNullable(m_extractEnabled);
    }

    public Optional<UUID> getPolicyLuid()
    {
        return Optional.ofNullable(m_policyLuid);
    }

    /**
     * False unless withPolicyLuidCleared(true) was called.
     */
    public boolean isPolicyLuidCleared()
    {
        return m_policyLuidCleared;
    }

    /**
     * A builder class for {@link UpdatePublishedConnectionRevisionParams} instances
     */
    public static class Builder
    {
        protected String m_name;
        protected Collection<TableParams> m_tableParams;
        protected Collection<ConnectionAttributeParams> m_connectionAttributeParams;
        protected Boolean m_extractEnabled;
        protected UUID m_policyLuid;
        protected boolean m_policyLuidCleared;

        Builder()
        {
        }

        public Builder withExtractEnabled(final Boolean extractEnabled)
        {
            m_extractEnabled = extractEnabled;
            return this;
        }

        public Builder withName(final String val)
        {
            m_name = val;
            return this;
        }

        public Builder withTableParams(final Collection<TableParams> val)
        {
            m_tableParams = val;
            return this;
        }

        public Builder withConnectionAttributes(final Collection<ConnectionAttributeParams> val)
        {
            m_connectionAttributeParams = val;
            return this;
        }

        public Builder withPolicyLuid(final UUID val)
        {
            m_policyLuid = val;
            return this;
        }

        public Builder withPolicyLuidCleared(final boolean val)
        {
            m_policyLuidCleared = val;
            return this;
        }

        /**
         * Each call makes a new instance from current values; later setter calls leave built
         * instances unchanged, apart from the shared collections.
         */
        public UpdatePublishedConnectionRevisionParams build()
        {
            return new UpdatePublishedConnectionRevisionParams(this);
        }
    }

}

package com.elverel.model.vizql.service.publishing;

/**
 * Information about published workbook or data source.
 */
public final class PublishedResourceInfo {
    /**
     * These fields are set only from the builder and have no setters, so an instance does not
     * change after build.
     */
    private String m_name;
    private String m_repositoryUrl;
    private String m_exceptionClass;
    private String m_exceptionDebugMessage;

    /**
     * Private constructor.
     * <p/>
     * Creates a new PublishedResourceInfo object for the given {@link Builder}.
     *
     * @param builder the builder
     */
    private PublishedResourceInfo(final Builder builder) {
        // Values are copied out of the builder here, so later builder calls do not affect
        // instances already built.
        m_name = builder.m_name;
        m_repositoryUrl = builder.m_repositoryUrl;
        m_exceptionClass = builder.m_exceptionClass;
        m_exceptionDebugMessage = builder.m_exceptionDebugMessage;
    }

    public String getName() {
        return m_name;
    }

    public String getRepositoryUrl() { return m_repositoryUrl; }

    public String getExceptionClass() {
        return m_exceptionClass;
    }

    public String getExceptionDebugMessage() {
        return m_exceptionDebugMessage;
    }

    /**
     * Returns a new {@link Builder} for this class.
     *
     * @return a new {@link Builder} for this class
     */
    public static Builder newBuilder() { return new Builder(); }

    /**
     * Builder for the PublishedResourceInfo class.
     */
    public static final class Builder {
        private String m_name;
        private String m_repositoryUrl;
        private String m_exceptionDebugMessage;
        private String m_exceptionClass;

        /**
         * Private constructor.
         */
        private Builder() {}

        /**
         * Each setter returns the builder so calls chain; setting the same field twice keeps the
         * later value.
         */
        public Builder setName(final String val) {
            m_name = val;
            return this;
        }

        public Builder setRepositoryUrl(final String val) {
            m_repositoryUrl = val;
            return this;
        }

        public Builder setExceptionDebugMessage(final String val) {
            m_exceptionDebugMessage = val;
            return this;
        }

        public Builder setExceptionClass(final String val) {
            m_exceptionClass = val;
            return this;
        }

        /**
         * Using the values in this builder, creates a new
         * {@link PublishedResourceInfo} object with the values given.
         *
         * @return a new {@link PublishedResourceInfo} object
         */
        public PublishedResourceInfo build() {
            // Each call returns a new instance, and any value never set stays null. One builder
            // can build several instances, for example with a different name each time.
            return new PublishedResourceInfo(this);
        }
    }
}

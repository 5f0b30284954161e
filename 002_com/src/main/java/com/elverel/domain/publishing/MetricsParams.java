/*
 * Immutable holder of publish metrics strings: workflow, published data sources, start time,
 * request id and user agent. It is built through the nested Builder with no validation or parsing.
 */
package com.elverel.domain.publishing;

public final class MetricsParams {
    private final String m_publishWorkflow;
    private final String m_publishedDataSources;
    /**
     * The start time is kept as a string; no date format is checked here.
     */
    private final String m_publishStartTime;
    private final String m_requestId;
    private final String m_userAgent;

    /**
     * Copies the builder's values at build time, so later builder changes do not alter this
     * object.
     */
    private MetricsParams(Builder builder) {
        m_publishWorkflow = builder.m_publishWorkflow;
        m_publishedDataSources = builder.m_publishedDataSources;
        m_publishStartTime = builder.m_publishStartTime;
        m_requestId = builder.m_requestId;
        m_userAgent = builder.m_userAgent;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns the value set by withPublishWorkflow.
     */
    public String getPublishedWorkflow() {
        return m_publishWorkflow;
    }

    public String getPublishedDataSources() {
        return m_publishedDataSources;
    }

    public String getPublishStartTime() { return m_publishStartTime; }

    public String getRequestId() {
        return m_requestId;
    }

    public String getUserAgent() {
        return m_userAgent;
    }

    /**
     * Each with* call overwrites one field and returns this; unset fields stay null and the last
     * call wins.
     */
    public static final class Builder {
        private String m_publishWorkflow;
        private String m_publishedDataSources;
        private String m_publishStartTime;
        private String m_requestId;
        private String m_userAgent;

        /**
         * Private; obtain builders through MetricsParams.builder().
         */
        private Builder() {
        }

        public Builder withPublishWorkflow(String publishWorkflow) {
            this.m_publishWorkflow = publishWorkflow;
            return this;
        }

        public Builder withPublishedDataSources(String publishedDataSources) {
            this.m_publishedDataSources = publishedDataSources;
            return this;
        }

        public Builder withPublishStartTime(String publishStartTime) {
            this.m_publishStartTime = publishStartTime;
            return this;
        }

        public Builder withRequestId(String requestId) {
            this.m_requestId = requestId;
            return this;
        }

        public Builder withUserAgent(String userAgent) {
            this.m_userAgent = userAgent;
            return this;
        }

        /**
         * Each call returns a new instance from the current builder state.
         */
        public MetricsParams build() {
            return new MetricsParams(this);
        }
    }
}

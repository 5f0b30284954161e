/*
 * Immutable bundle of every option for a datasource publish request, assembled through the nested
 * Builder. Callers get a Builder from builder(), chain with* calls in any order, and finish with
 * build(name). That call passes the name and the builder to the private constructor, which copies
 * each value into a final field. Nothing is checked on the way: unset booleans read false and
 * unset objects read null, so consumers of the getters must handle absent values. The nested
 * KeychainParams, MetricsParams and EncryptionKeyId objects are held by reference.
 */
package com.elverel.domain.publishing;

import org.springframework.web.multipart.MultipartFile;

public final class DatasourcePublishingParams {
    private final String m_name;
    private final String m_caption;
    /**
     * Boxed, so an unset project id stays null instead of turning into zero.
     */
    private final Integer m_projectId;
    private final String m_projectName;
    private final String m_parentProjectPath;
    private final String m_description;
    /**
     * This and the other boolean flags default to false when the builder never sets them.
     */
    private final boolean m_computeMetadata;
    private final boolean m_includeFiles;
    private final String m_tags;
    private final boolean m_noOverwrite;
    private final String m_scheduleIds;
    private final String m_incrementalScheduleIds;
    private final boolean m_checkConnection;
    /**
     * Only the flag is stored; nothing here ties it to the required-connections string below.
     */
    private final String m_connectionCheckRequiredConnections;
    private final String m_oAuthUsername;
    private final boolean m_embedOauthCredential;
    /**
     * Each tds and tde part can hold both an upload id and a file; nothing here requires exactly
     * one of them, so consumers decide which to read.
     */
    private final String m_tdsUploadId;
    private final MultipartFile m_tdsFile;
    private final String m_tdeUploadId;
    private final MultipartFile m_tdeFile;
    private final MultipartFile m_permissionsFile;
    /**
     * Stored as a plain string; no URL parsing or validation happens in this class.
     */
    private final String m_requestUrl;
    private final boolean m_useRemoteQueryAgent;
    /**
     * These nested parameter objects are null unless the matching with* call supplied one.
     */
    private final KeychainParams m_keychainParams;
    private final MetricsParams m_metricsParams;
    private final EncryptionKeyId m_encryptionKeyId;
    /**
     * Boxed Boolean with three states: null when never set, which callers can tell apart from an
     * explicit false.
     */
    private final Boolean m_encryptExtracts;
    private final String m_publishingClientMetrics;

    /**
     * The name comes in separately from build(name), and everything else is copied from the
     * builder at this moment. Later calls on the same builder therefore do not change an instance
     * already built, although files and nested objects are shared by reference.
     */
    private DatasourcePublishingParams(String name, Builder builder) {
        m_name = name;
        m_caption = builder.m_caption;
        m_projectId = builder.m_projectId;
        m_projectName = builder.m_projectName;
        m_parentProjectPath = builder.m_parentProjectPath;
        m_description = builder.m_description;
        m_computeMetadata = builder.m_computeMetadata;
        m_includeFiles = builder.m_includeFiles;
        m_tags = builder.m_tags;
        m_noOverwrite = builder.m_noOverwrite;
        m_scheduleIds = builder.m_scheduleIds;
        m_incrementalScheduleIds = builder.m_incrementalScheduleIds;
        m_checkConnection = builder.m_checkConnection;
        m_connectionCheckRequiredConnections = builder.m_connectionCheckRequiredConnections;
        m_oAuthUsername = builder.m_oAuthUsername;
        m_embedOauthCredential = builder.m_embedOauthCredential;
        m_tdsUploadId = builder.m_tdsUploadId;
        m_tdsFile = builder.m_tdsFile;
        m_tdeUploadId = builder.m_tdeUploadId;
        m_tdeFile = builder.m_tdeFile;
        m_permissionsFile = builder.m_permissionsFile;
        m_requestUrl = builder.m_requestUrl;
        m_useRemoteQueryAgent = builder.m_useRemoteQueryAgent;
        m_keychainParams = builder.m_keychainParams;
        m_metricsParams = builder.m_metricsParams;
        m_encryptionKeyId = builder.m_encryptionKeyId;
        m_encryptExtracts = builder.m_encryptExtracts;
        m_publishingClientMetrics = builder.m_publishingClientMetrics;
    }

    /**
     * This is the only way to get a Builder, since its constructor is private.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns whatever was passed to build, which may be null because nothing checks it.
     */
    public String getName() {
        return m_name;
    }

    public String getCaption() {
        return m_caption;
    }

    /**
     * May be null; compare against null before unboxing.
     */
    public Integer getProjectId() {
        return m_projectId;
    }

    public String getProjectName() {
        return m_projectName;
    }

    public String getParentProjectPath() {
        return m_parentProjectPath;
    }

    public String getDescription() {
        return m_description;
    }

    public String getOAuthUsername() {
        return m_oAuthUsername;
    }

    public boolean isEmbedOauthCredential() {
        return m_embedOauthCredential;
    }

    public boolean isComputeMetadata() {
        return m_computeMetadata;
    }

    public boolean isIncludeFiles() {
        return m_includeFiles;
    }

    public String getTags() {
        return m_tags;
    }

    public boolean isNoOverwrite() {
        return m_noOverwrite;
    }

    public String getScheduleIds() {
        return m_scheduleIds;
    }

    public String getIncrementalScheduleIds() {
        return m_incrementalScheduleIds;
    }

    public boolean isCheckConnection() {
        return m_checkConnection;
    }

    public String getConnectionCheckRequiredConnections() {
        return m_connectionCheckRequiredConnections;
    }

    public String getTdsUploadId() {
        return m_tdsUploadId;
    }

    /**
     * Returns the same MultipartFile reference that was given to the builder.
     */
    public MultipartFile getTdsFile() {
        return m_tdsFile;
    }

    public String getTdeUploadId() {
        return m_tdeUploadId;
    }

    public MultipartFile getTdeFile() {
        return m_tdeFile;
    }

    public MultipartFile getPermissionsFile() {
        return m_permissionsFile;
    }

    public String getRequestUrl() {
        return m_requestUrl;
    }

    public boolean isUseRemoteQueryAgent() {
        return m_useRemoteQueryAgent;
    }

    /**
     * Null unless withKeychainParams was called with a value.
     */
    public KeychainParams getKeychainParams() {
        return m_keychainParams;
    }

    public MetricsParams getMetricsParams() {
        return m_metricsParams;
    }

    public EncryptionKeyId getEncryptionKeyId() {
        return m_encryptionKeyId;
    }

    /**
     * Returns the boxed value; unboxing it directly throws NullPointerException when the builder
     * never set it.
     */
    public Boolean getEncryptExtracts() {
        return m_encryptExtracts;
    }

    public String getPublishingClientMetrics() {
        return m_publishingClientMetrics;
    }

    /**
     * Each with* method overwrites one field and returns this so calls chain, and repeating a call
     * keeps only the last value.
     */
    public static final class Builder {
        /**
         * The builder fields mirror the outer class except the name, which build takes as an
         * argument.
         */
        private String m_caption;
        private Integer m_projectId;
        private String m_projectName;
        private String m_parentProjectPath;
        private String m_description;
        private boolean m_computeMetadata;
        private boolean m_includeFiles;
        private String m_tags;
        private boolean m_noOverwrite;
        private String m_scheduleIds;
        private String m_incrementalScheduleIds;
        private boolean m_checkConnection;
        private String m_connectionCheckRequiredConnections;
        private String m_oAuthUsername;
        private boolean m_embedOauthCredential;
        private String m_tdsUploadId;
        private MultipartFile m_tdsFile;
        private String m_tdeUploadId;
        private MultipartFile m_tdeFile;
        private MultipartFile m_permissionsFile;
        private String m_requestUrl;
        private boolean m_useRemoteQueryAgent;
        private KeychainParams m_keychainParams;
        private MetricsParams m_metricsParams;
        private EncryptionKeyId m_encryptionKeyId;
        private Boolean m_encryptExtracts;
        private String m_publishingClientMetrics;

        /**
         * Private, so instances come only from DatasourcePublishingParams.builder().
         */
        private Builder() {
        }

        /**
         * Example: builder().withCaption("A").withCaption("B").build("ds") yields caption "B" and
         * name "ds".
         */
        public Builder withCaption(String caption) {
            this.m_caption = caption;
            return this;
        }

        /**
         * Accepts null, which leaves the project id unset.
         */
        public Builder withProjectId(Integer projectId) {
            this.m_projectId = projectId;
            return this;
        }

        public Builder withProjectName(String projectName) {
            this.m_projectName = projectName;
            return this;
        }

        public Builder withParentProjectPath(String parentProjectPath) {
            this.m_parentProjectPath = parentProjectPath;
            return this;
        }

        public Builder withDescription(String description) {
            this.m_description = description;
            return this;
        }

        public Builder withComputeMetadata(boolean computeMetadata) {
            this.m_computeMetadata = computeMetadata;
            return this;
        }

        public Builder withIncludeFiles(boolean includeFiles) {
            this.m_includeFiles = includeFiles;
            return this;
        }

        public Builder withTags(String tags) {
            this.m_tags = tags;
            return this;
        }

        public Builder withNoOverwrite(boolean noOverwrite) {
            this.m_noOverwrite = noOverwrite;
            return this;
        }

        public Builder withScheduleIds(String scheduleIds) {
            this.m_scheduleIds = scheduleIds;
            return this;
        }

        public Builder withIncrementalScheduleIds(String incrementalScheduleIds) {
            this.m_incrementalScheduleIds = incrementalScheduleIds;
            return this;
        }

        public Builder withCheckConnection(boolean checkConnection) {
            this.m_checkConnection = checkConnection;
            return this;
        }

        public Builder withConnectionCheckRequiredConnections(String connectionCheckRequiredConnections) {
            this.m_connectionCheckRequiredConnections = connectionCheckRequiredConnections;
            return this;
        }

        public Builder withOAuthUsername(String oAuthUsername) {
            this.m_oAuthUsername = oAuthUsername;
            return this;
        }

        public Builder withEmbedOauthCredential(boolean embedOauthCredential) {
            this.m_embedOauthCredential = embedOauthCredential;
            return this;
        }

        /**
         * Setting an upload id does not clear a file set by withTdsFile, or the reverse; both stay
         * stored.
         */
        public Builder withTdsUploadId(String tdsUploadId) {
            this.m_tdsUploadId = tdsUploadId;
            return this;
        }

        public Builder withTdsFile(MultipartFile tdsFile) {
            this.m_tdsFile = tdsFile;
            return this;
        }

        public Builder withTdeUploadId(String tdeUploadId) {
            this.m_tdeUploadId = tdeUploadId;
            return this;
        }

        public Builder withTdeFile(MultipartFile tdeFile) {
            this.m_tdeFile = tdeFile;
            return this;
        }

        public Builder withPermissionsFile(MultipartFile permissionsFile) {
            this.m_permissionsFile = permissionsFile;
            return this;
        }

        public Builder withRequestUrl(String requestUrl) {
            this.m_requestUrl = requestUrl;
            return this;
        }

        public Builder withUseRemoteQueryAgent(boolean useRemoteQueryAgent) {
            this.m_useRemoteQueryAgent = useRemoteQueryAgent;
            return this;
        }

        public Builder withKeychainParams(KeychainParams keychainParams) {
            this.m_keychainParams = keychainParams;
            return this;
        }

        /**
         * Sets the value returned by getMetricsParams.
         */
        public Builder withMetricParams(MetricsParams metricsParams) {
            this.m_metricsParams = metricsParams;
            return this;
        }

        public Builder withEncryptionKeyId(EncryptionKeyId encryptionKeyId) {
            this.m_encryptionKeyId = encryptionKeyId;
            return this;
        }

        /**
         * Passing null restores the unset state, which is distinct from Boolean.FALSE.
         */
        public Builder withEncryptExtracts(Boolean encryptExtracts) {
            this.m_encryptExtracts = encryptExtracts;
            return this;
        }

        /**
         * Stored verbatim and returned by getPublishingClientMetrics.
         */
        public Builder withPublishingClientMetrics(String clientMetrics) {
            this.m_publishingClientMetrics = clientMetrics;
            return this;
        }

        /**
         * Can be called more than once. Each call makes a fresh instance from the builder's
         * current values, so one builder can produce several variants that differ in name.
         */
        public DatasourcePublishingParams build(String name) {
            return new DatasourcePublishingParams(name, this);
        }
    }
}

/*
 * Holds every setting for one datasource publish request and is assembled by the nested Builder,
 * whose build() hands itself to the private constructor that copies each builder field across.
 * Request id and user agent for the PublishParams superclass come from the required Metrics, and
 * the client type comes from the builder. After build, only the explicit permissions and the tds
 * path can still be replaced. The temp-file, upload and connection lists are handed over by
 * reference, so the builder and each object it built share the same list instances.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.publishing.ExplicitPermissionsData;
import com.elverel.domain.content.publishing.KeychainData;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishParams;
import com.elverel.domain.content.publishing.PublishingClientType;
import com.elverel.domain.fileupload.IFileUpload;
import com.elverel.domain.publishing.RefreshScheduleParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class PublishDatasourceParams extends PublishParams {

    private Integer m_projectId;
    private String m_datasourceName;
    private String m_description;
    private String m_caption;
    private boolean m_noOverwrite;
    private ExplicitPermissionsData m_explicitPermissionsData;
    private Set<String> m_tags;
    private String m_nonEncryptedKeychain;
    private String m_tdsPath;
    private String m_tdePath;
    private boolean m_includeFiles;
    private KeychainData m_keychainData;
    private RefreshScheduleParams m_fullScheduleParams;
    private RefreshScheduleParams m_incrementalScheduleParams;
    private String m_xmlbase;
    private String m_workgroupSessionId;
    private boolean m_computeMetadata;
    private boolean m_discardKeychain;
    private String m_oAuthUsername;
    private boolean m_embedOAuthCredential;
    private String m_restApiKeychain;
    private boolean m_checkConnection;
    private List<String> m_connectionCheckRequiredConnections = new ArrayList<>();
    private boolean m_useRemoteQueryAgent;
    private Metrics m_metrics;
    private String m_languageCode;
    private Boolean m_encryptExtracts;
    private List<File> m_tempFilesToDelete;
    private List<IFileUpload> m_fileUploadsToDelete;
    private String m_publishingClientMetrics;
    private IDatasource.ParentType m_parentType;

    /**
     * Reads the request id and user agent from builder.m_metrics, which Builder.create has already
     * checked for null. m_publishingClientType is passed to the superclass as is, so it is null
     * unless setPublishingClientType was called.
     */
    private PublishDatasourceParams(final PublishDatasourceParams.Builder builder) {
        super(builder.m_metrics.getRequestId(), builder.m_publishingClientType,
                builder.m_metrics.getUserAgent());
        m_metrics = builder.m_metrics;
        m_embedOAuthCredential = builder.m_embedOAuthCredential;
        m_datasourceName = builder.m_datasourceName;
        m_description = builder.m_description;
        m_tdsPath = builder.m_tdsPath;
        m_keychainData = builder.m_keychainData;
        m_encryptExtracts = builder.m_encryptExtracts;
        m_fullScheduleParams = builder.m_fullScheduleParams;
        m_incrementalScheduleParams = builder.m_incrementalScheduleParams;
        m_includeFiles = builder.m_includeFiles;
        m_workgroupSessionId = builder.m_workgroupSessionId;
        m_explicitPermissionsData = builder.m_explicitPermissionsData;
        m_caption = builder.m_caption;
        m_restApiKeychain = builder.m_restApiKeychain;
        m_tdePath = builder.m_tdePath;
        m_discardKeychain = builder.m_discardKeychain;
        m_languageCode = builder.m_languageCode;
        m_oAuthUsername = builder.m_oAuthUsername;
        m_noOverwrite = builder.m_noOverwrite;
        m_xmlbase = builder.m_xmlbase;
        m_nonEncryptedKeychain = builder.m_nonEncryptedKeychain;
        m_computeMetadata = builder.m_computeMetadata;
        m_checkConnection = builder.m_checkConnection;
        m_projectId = builder.m_projectId;
        m_useRemoteQueryAgent = builder.m_useRemoteQueryAgent;
        // Replaces the field's initial empty list with the builder's list, which is null if
        // setConnectionCheckRequiredConnections(null) was called.
        m_connectionCheckRequiredConnections = builder.m_connectionCheckRequiredConnections;
        m_tags = builder.m_tags;
        m_parentType = builder.m_parentType;
        // The builder's list is stored without a copy, so further setTempFileToDelete or
        // setFileUploadToDelete calls on the same builder after build() also grow this object's
        // lists.
        m_tempFilesToDelete = builder.m_tempFilesToDelete;
        m_fileUploadsToDelete = builder.m_fileUploadsToDelete;
        m_publishingClientMetrics = builder.m_publishingClientMetrics;

    }

    /**
     * Boxed, so it is null when setProjectId was never called or was given null.
     */
    public Integer getProjectId() { return m_projectId; }

    public String getDatasourceName() {
        return m_datasourceName;
    }

    public String getDescription() {
        return m_description;
    }

    public String getCaption() {
        return m_caption;
    }

    public boolean isNoOverwrite() {
        return m_noOverwrite;
    }

    public ExplicitPermissionsData getExplicitPermissionsData() {
        return m_explicitPermissionsData;
    }

    /**
     * One of two setters on the built object, so permissions can be swapped after build without
     * going back through the Builder.
     */
    public void setExplicitPermissionsData(final ExplicitPermissionsData explicitPermissionsData) {
        m_explicitPermissionsData = explicitPermissionsData;
    }

    public Set<String> getTags() {
        return m_tags;
    }

    public String getNonEncryptedKeychain() {
        return m_nonEncryptedKeychain;
    }

    public String getTdsPath() {
        return m_tdsPath;
    }

    /**
     * Lets the tds path be changed after build. Builder.from picks up the current value, because
     * it reads it through getTdsPath.
     */
    public void setTdsPath(final String tdsPath) {
        this.m_tdsPath = tdsPath;
    }

    public String getTdePath() {
        return m_tdePath;
    }

    public boolean isIncludeFiles() {
        return m_includeFiles;
    }

    public KeychainData getKeychainData() {
        return m_keychainData;
    }

    /**
     * Never null: the builder starts this from
     * RefreshScheduleParams.createParamsToKeepExistingSchedule() and its setter rejects null. The
     * same holds for getIncrementalScheduleParams.
     */
    public RefreshScheduleParams getFullScheduleParams() {
        return m_fullScheduleParams;
    }

    public RefreshScheduleParams getIncrementalScheduleParams() {
        return m_incrementalScheduleParams;
    }

    public String getXmlbase() {
        return m_xmlbase;
    }

    public String getWorkgroupSessionId() {
        return m_workgroupSessionId;
    }

    public boolean isComputeMetadata() {
        return m_computeMetadata;
    }

    public boolean isDiscardKeychain() {
        return m_discardKeychain;
    }

    public String getOAuthUsername() {
        return m_oAuthUsername;
    }

    public boolean isEmbedOAuthCredential() {
        return m_embedOAuthCredential;
    }

    public String getRestApiKeychain() {
        return m_restApiKeychain;
    }

    public boolean isCheckConnection() {
        return m_checkConnection;
    }

    /**
     * May be null if the builder was given null. Otherwise it is the list the builder held, not a
     * copy.
     */
    public List<String> getConnectionCheckRequiredConnections() {
        return m_connectionCheckRequiredConnections;
    }

    public boolean isUseRemoteQueryAgent() {
        return m_useRemoteQueryAgent;
    }

    public Metrics getMetrics() {
        return m_metrics;
    }

    public String getPublishingClientMetrics() { return m_publishingClientMetrics; }

    public String getLanguageCode() {
        return m_languageCode;
    }

    /**
     * Boxed, so it has three states: null when setEncryptExtracts was never called, otherwise true
     * or false.
     */
    public Boolean getEncryptExtracts() {
        return m_encryptExtracts;
    }

    public IDatasource.ParentType getParentType() {
        return m_parentType;
    }

    /**
     * Protected, so outside callers only see the count. The list is never null, because the
     * builder creates it and never replaces it.
     */
    protected List<File> getTempFilesToDelete() {
        return m_tempFilesToDelete;
    }

    /**
     * Cannot throw on null, because the builder always supplies a list. With no non-null files
     * added the count is 0.
     */
    public int getTempFilesToDeleteCount(){
        return m_tempFilesToDelete.size();
    }

    protected List<IFileUpload> getFileUploadsToDelete() {
        return m_fileUploadsToDelete;
    }

    public int getFileUploadsToDeleteCount(){
        return m_fileUploadsToDelete.size();
    }

    /**
     * True only when discardKeychain is set together with computeMetadata or checkConnection, or
     * both. For example, computeMetadata=false, checkConnection=true and discardKeychain=true
     * gives true, while discardKeychain=false always gives false.
     */
    public boolean shouldRemoveKeychainCredentials() {
        if (m_computeMetadata && m_discardKeychain) {
            return true;
        }
        if (m_checkConnection && m_discardKeychain) {
            return true;
        }
        return false;
    }

    /**
     * Mutable and not synchronized. Each setter stores its argument and returns this, so calls can
     * be chained. It can be obtained only through create or from, which both need a non-null
     * Metrics.
     */
    public static final class Builder {
        private Integer m_projectId;
        private String m_datasourceName;
        private String m_description;
        private String m_caption;
        private boolean m_noOverwrite;
        private ExplicitPermissionsData m_explicitPermissionsData;
        private Set<String> m_tags;
        private String m_nonEncryptedKeychain;
        private String m_tdsPath;
        private String m_tdePath;
        private boolean m_includeFiles;
        private KeychainData m_keychainData;
        /**
         * Default for both schedules, so a publish that never sets a schedule still passes a
         * non-null RefreshScheduleParams to the built object.
         */
        private RefreshScheduleParams m_fullScheduleParams = RefreshScheduleParams.createParamsToKeepExistingSchedule();
        private RefreshScheduleParams m_incrementalScheduleParams = RefreshScheduleParams.createParamsToKeepExistingSchedule();
        private String m_xmlbase;
        private String m_workgroupSessionId;
        private boolean m_computeMetadata;
        private boolean m_discardKeychain;
        private String m_oAuthUsername;
        private boolean m_embedOAuthCredential;
        private String m_restApiKeychain;
        private boolean m_checkConnection;
        private List<String> m_connectionCheckRequiredConnections;
        private boolean m_useRemoteQueryAgent;
        private PublishingClientType m_publishingClientType;
        private Metrics m_metrics;
        private String m_languageCode;
        private Boolean m_encryptExtracts;
        private List<File> m_tempFilesToDelete;
        private List<IFileUpload> m_fileUploadsToDelete;
        private String m_publishingClientMetrics;
        private IDatasource.ParentType m_parentType;

        /**
         * Starts all three lists empty so that the add methods and the count getters never see
         * null.
         */
        private Builder(final Metrics metrics) {
            m_metrics = metrics;
            m_connectionCheckRequiredConnections = new ArrayList<>();
            m_tempFilesToDelete = new ArrayList<>();
            m_fileUploadsToDelete = new ArrayList<>();
        }

        /**
         * Fails fast with a NullPointerException, because the constructor of the built object
         * reads the request id and user agent from metrics.
         */
        public static Builder create(final Metrics metrics) {
            Objects.requireNonNull(metrics, "metrics must not be null");
            return new Builder(metrics);
        }

        /**
         * Copies only the metrics, project id, the fields from name through workgroup session id,
         * and the parent type. computeMetadata, discardKeychain, checkConnection, the OAuth and
         * keychain strings, the connection list, the client type, the language, encryptExtracts,
         * the client metrics and the file lists fall back to their defaults (false, null or
         * empty). So a copy's shouldRemoveKeychainCredentials() is false until those flags are set
         * again.
         */
        public static Builder from(final PublishDatasourceParams params) {
            Objects.requireNonNull(params, "params must not be null");
            return create(params.getMetrics())
                    .setProjectId(params.getProjectId())
                    .setDatasourceName(params.getDatasourceName())
                    .setDescription(params.getDescription())
                    .setCaption(params.getCaption())
                    .setNoOverwrite(params.isNoOverwrite())
                    .setExplicitPermissionsData(params.getExplicitPermissionsData())
                    .setTags(params.getTags())
                    .setNonEncryptedKeychain(params.getNonEncryptedKeychain())
                    .setTdsPath(params.getTdsPath())
                    .setTdePath(params.getTdePath())
                    .setIncludeFiles(params.isIncludeFiles())
                    .setKeychainData(params.getKeychainData())
                    .setFullScheduleParams(params.getFullScheduleParams())
                    .setIncrementalScheduleParams(params.getIncrementalScheduleParams())
                    .setXmlbase(params.getXmlbase())
                    .setWorkgroupSessionId(params.getWorkgroupSessionId())
                    .setParentType((params.getParentType()));
        }

        /**
         * Null is accepted and passed through unchanged.
         */
        public Builder setProjectId(final Integer projectId) {
            m_projectId = projectId;
            return this;
        }

        public Builder setDatasourceName(final String datasourceName) {
            m_datasourceName = datasourceName;
            return this;
        }

        /**
         * Trims surrounding whitespace: "  Sales data  " becomes "Sales data", a blank string
         * becomes "", and null stays null. Calling it again on an already trimmed value, as from
         * does, changes nothing.
         */
        public Builder setDescription(final String description) {
            m_description = (description != null) ? description.trim() : null;
            return this;
        }

        public Builder setCaption(final String caption) {
            m_caption = caption;
            return this;
        }

        public Builder setNoOverwrite(final boolean noOverwrite) {
            m_noOverwrite = noOverwrite;
            return this;
        }

        public Builder setExplicitPermissionsData(final ExplicitPermissionsData explicitPermissionsData) {
            m_explicitPermissionsData = explicitPermissionsData;
            return this;
        }

        /**
         * The set is stored by reference, so later changes to it by the caller show in the built
         * object.
         */
        public Builder setTags(final Set<String> tags) {
            m_tags = tags;
            return this;
        }

        public Builder setNonEncryptedKeychain(final String nonEncryptedKeychain) {
            m_nonEncryptedKeychain = nonEncryptedKeychain;
            return this;
        }

        public Builder setTdsPath(final String tdsPath) {
            m_tdsPath = tdsPath;
            return this;
        }

        public Builder setTdePath(final String tdePath) {
            m_tdePath = tdePath;
            return this;
        }

        public Builder setIncludeFiles(final boolean includeFiles) {
            m_includeFiles = includeFiles;
            return this;
        }

        public Builder setKeychainData(final KeychainData keychainData) {
            m_keychainData = keychainData;
            return this;
        }

        /**
         * Rejects null with a NullPointerException, keeping the non-null default rule.
         * Builder.from can pass the source's value because that value was set under the same
         * check.
         */
        public Builder setFullScheduleParams(final RefreshScheduleParams fullScheduleParams) {
            Objects.requireNonNull(fullScheduleParams);
            m_fullScheduleParams = fullScheduleParams;
            return this;
        }

        /**
         * Same null check as the full schedule setter, so both schedule fields are always
         * non-null.
         */
        public Builder setIncrementalScheduleParams(final RefreshScheduleParams incrementalScheduleParams) {
            Objects.requireNonNull(incrementalScheduleParams);
            m_incrementalScheduleParams = incrementalScheduleParams;
            return this;
        }

        public Builder setXmlbase(final String xmlbase) {
            m_xmlbase = xmlbase;
            return this;
        }

        public Builder setWorkgroupSessionId(final String workgroupSessionId) {
            m_workgroupSessionId = workgroupSessionId;
            return this;
        }

        public Builder setComputeMetadata(final boolean computeMetadata) {
            m_computeMetadata = computeMetadata;
            return this;
        }

        /**
         * Takes effect only when combined with setComputeMetadata(true) or
         * setCheckConnection(true), as shouldRemoveKeychainCredentials shows.
         */
        public Builder setDiscardKeychain(final boolean discardKeychain) {
            m_discardKeychain = discardKeychain;
            return this;
        }

        public Builder setOAuthUsername(final String oAuthUsername) {
            this.m_oAuthUsername = oAuthUsername;
            return this;
        }

        public Builder setEmbedOAuthCredential(final boolean embedOAuthCredential) {
            this.m_embedOAuthCredential = embedOAuthCredential;
            return this;
        }

        public Builder setRestApiKeychain(final String restApiKeychain) {
            this.m_restApiKeychain = restApiKeychain;
            return this;
        }

        public Builder setCheckConnection(final boolean checkConnection) {
            this.m_checkConnection = checkConnection;
            return this;
        }

        /**
         * Replaces the list made in the constructor. Passing null makes the built object's getter
         * return null.
         */
        public Builder setConnectionCheckRequiredConnections(final List<String> connectionCheckRequiredConnections) {
            this.m_connectionCheckRequiredConnections = connectionCheckRequiredConnections;
            return this;
        }

        public Builder setUseRemoteQueryAgent(final boolean useRemoteQueryAgent) {
            this.m_useRemoteQueryAgent = useRemoteQueryAgent;
            return this;
        }

        /**
         * Never copied by from, so a builder made that way passes a null client type to the
         * superclass unless this is called.
         */
        public Builder setPublishingClientType(final PublishingClientType publishingClientType) {
            this.m_publishingClientType = publishingClientType;
            return this;
        }

        public Builder setLanguageCode(final String languageCode) {
            this.m_languageCode = languageCode;
            return this;
        }

        public Builder setEncryptExtracts(final Boolean encryptExtracts) {
            m_encryptExtracts = encryptExtracts;
            return this;
        }

        /**
         * Appends, despite the set prefix: each call adds one file, nulls are ignored and
         * duplicates are kept. Two calls with the same File give a count of 2.
         */
        public Builder setTempFileToDelete(final File tempFileToDelete) {
            if (tempFileToDelete != null) {
                m_tempFilesToDelete.add(tempFileToDelete);
            }
            return this;
        }

        /**
         * Appends like setTempFileToDelete: null is skipped, and every other upload is added even
         * if it is already in the list.
         */
        public Builder setFileUploadToDelete(final IFileUpload fileUpload) {
            if (fileUpload != null) {
                m_fileUploadsToDelete.add(fileUpload);
            }
            return this;
        }

        public Builder setPublishingClientMetrics(final String clientMetrics) {
            this.m_publishingClientMetrics = clientMetrics;
            return this;
        }

        /**
         * Last value copied by from, so it survives a round trip through Builder.from.
         */
        public Builder setParentType(final IDatasource.ParentType parentType) {
            this.m_parentType = parentType;
            return this;
        }

        /**
         * Can be called more than once. Each object it returns shares this builder's temp-file,
         * upload and connection lists, but gets its own copy of the scalar fields.
         */
        public PublishDatasourceParams build() {
            return new PublishDatasourceParams(this);
        }
    }
}

package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.KeychainAttributes;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.publishing.ExplicitPermissionsData;
import com.elverel.domain.content.publishing.KeychainData;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishParams;
import com.elverel.domain.content.publishing.PublishViewParams;
import com.elverel.domain.content.publishing.PublishingClientType;
import com.elverel.domain.content.reducedresource.ExternalFilesLocator;
import com.elverel.domain.fileupload.IFileUpload;
import com.elverel.domain.publishing.RefreshScheduleParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Parameters used to publish a workbook.
 */
public final class PublishWorkbookParams extends PublishParams
{
    /**
     * Every field is final, but reference fields hold exactly what the builder held, with no
     * copying. Sets, lists and maps passed to the builder, and the builder's own default lists,
     * are shared with the built instance. A change made to them after build() shows through these
     * getters.
     */
    private final String                            m_workbookName;
    private final String                            m_projectName;
    private final Metrics                           m_metrics;
    private final String                            m_description;
    private final Set<String>                       m_tags;
    private final boolean                           m_noOverwrite;
    private final ExplicitPermissionsData           m_explicitPermissionsData;
    private final boolean                           m_displayTabs;
    private final Integer                           m_projectId;
    /**
     * Null when no user id was given; there is no default.
     */
    private final Integer                           m_impersonateId;
    private final String                            m_impersonateUsername;
    private final String                            m_impersonateGroupname;
    private final String                            m_twbPath;
    private final boolean                           m_isReducedTwbx;
    private final ExternalFilesLocator              m_externalFilesLocator;
    private final boolean                           m_includeFiles;
    private final KeychainData                      m_keychainData;
    private final Map<String, KeychainAttributes>   m_connectionsMapping;
    private final String                            m_nonEncryptedKeychain;
    private final boolean                           m_skipOAuthUsernameLookup;
    private final RefreshScheduleParams             m_fullScheduleParams;
    private final RefreshScheduleParams             m_incrementalScheduleParams;
    private final boolean                           m_autoRefresh;
    private final List<PublishViewParams>           m_viewParamsList;
    private final String                            m_host;
    private final String                            m_xmlbase;
    private final boolean                           m_computeMetadata;
    private final boolean                           m_discardKeychain;
    private final boolean                           m_connectionCredentialProvided;
    private final String                            m_oAuthUsername;
    private final boolean                           m_embedOAuthCredential;
    private final boolean                           m_allowDataAccess;
    private final List<String>                      m_connectionCheckRequiredConnections;
    private final boolean                           m_publishedAllSheets;
    private final String                            m_languageCode;
    private final String                            m_localeCode;
    private final List<File>                        m_tempFilesToDelete;
    private final List<IFileUpload>                 m_fileUploadsToDelete;
    /**
     * Boxed so that "not specified" (null) can be told apart from false.
     */
    private final Boolean                           m_encryptExtracts;
    private final List<String>                      m_viewsToHide;
    private final String                            m_publishingClientMetrics;
    private final String                            m_parentWorkbookRepositoryUrl;
    private final boolean                           m_skipConnectionCheck;
    private final boolean                           m_uploadedFromWebFlag;
    private final IContainerParams                  m_containerParams;

    /**
     * Should only be created via builder
     *
     * @param builder the builder holding the values to copy
     */
    private PublishWorkbookParams(final Builder builder)
    {
        // The superclass takes the request id and user agent from the metrics object, so both come
        // from the same Metrics instance stored below. Metrics cannot be null here because the
        // builder rejects a null one when it is created. The publishing client type is passed
        // through unchecked and may be null.
        super(builder.m_metrics.getRequestId(), builder.m_publishingClientType, builder.m_metrics.getUserAgent());
        m_metrics = builder.m_metrics;
        m_projectId = builder.m_projectId;
        m_projectName = builder.m_projectName;
        m_workbookName = builder.m_workbookName;
        m_description = builder.m_description;
        m_noOverwrite = builder.m_noOverwrite;
        m_explicitPermissionsData = builder.m_explicitPermissionsData;
        m_displayTabs = builder.m_displayTabs;
        m_tags = builder.m_tags;
        m_impersonateId = builder.m_impersonateId;
        m_impersonateUsername = builder.m_impersonateUsername;
        m_impersonateGroupname = builder.m_impersonateGroupname;
        m_twbPath = builder.m_twbPath;
        m_isReducedTwbx = builder.m_isReducedTwbx;
        m_externalFilesLocator = builder.m_externalFilesLocator;
        m_includeFiles = builder.m_includeFiles;
        m_keychainData = builder.m_keychainData;
        m_connectionsMapping = builder.m_connectionsMapping;
        m_nonEncryptedKeychain = builder.m_nonEncryptedKeychain;
        m_skipOAuthUsernameLookup = builder.m_skipOAuthUsernameLookup;
        m_fullScheduleParams = builder.m_fullScheduleParams;
        m_incrementalScheduleParams = builder.m_incrementalScheduleParams;
        m_autoRefresh = builder.m_autoRefresh;
        m_viewParamsList = builder.m_viewParamsList;
        m_host = builder.m_host;
        m_xmlbase = builder.m_xmlbase;
        m_computeMetadata = builder.m_computeMetadata;
        m_discardKeychain = builder.m_discardKeychain;
        m_connectionCredentialProvided = builder.m_connectionCredentialProvided;
        m_oAuthUsername = builder.m_oAuthUsername;
        m_embedOAuthCredential = builder.m_embedOAuthCredential;
        m_allowDataAccess = builder.m_allowDataAccess;
        m_connectionCheckRequiredConnections = builder.m_connectionCheckRequiredConnections;
        m_publishedAllSheets = builder.m_publishedAllSheets;
        m_languageCode = builder.m_languageCode;
        m_localeCode = builder.m_localeCode;
        m_encryptExtracts  = builder.m_encryptExtracts;
        m_tempFilesToDelete = builder.m_tempFilesToDelete;
        m_fileUploadsToDelete = builder.m_fileUploadsToDelete;
        m_viewsToHide = builder.m_viewsToHide;
        m_publishingClientMetrics = builder.m_publishingClientMetrics;
        m_parentWorkbookRepositoryUrl = builder.m_parentWorkbookRepositoryUrl;
        m_skipConnectionCheck = builder.m_skipConnectionCheck;
        m_uploadedFromWebFlag = builder.m_uploadedFromWebFlag;
        m_containerParams = builder.m_containerParams;
	}
    
    /**
     * @return The publishing client metrics string.
     */
    public String getPublishingClientMetrics()
    {
        return m_publishingClientMetrics;
    }

    /**
     * @return The id of the project in which the workbook will be published, or null when the
     *         project is given by name.
     */
    public Integer getProjectId()
    {
        return m_projectId;
    }

    /**
     * @return The name of the project in which the workbook will be published.
     */
    public String getProjectName()
    {
        return m_projectName;
    }

    /**
     * @return The name of the workbook in which to publish.
     */
    public String getWorkbookName()
    {
        return m_workbookName;
    }

    /**
     * @return The description of the workbook to be shown on the repository.
     */
    public String getDescription()
    {
        return m_description;
    }

    /**
     * @return The boolean value to determine if the workbook's current
     *         repository name should be preserved or if it should be
     *         replaced if the workbook's current repository name is different
     *         than what publisher set on the workbook. If the value is true
     *         it should not replace the name. If the value is false it should
     *         replace the name.
     */
    public boolean isNoOverwrite()
    {
        // False unless withNoOverwrite(true) was called.
        return m_noOverwrite;
    }

    /**
     * @return The explicit permissions to be set on the workbook.
     */
    public ExplicitPermissionsData getExplicitPermissionsData()
    {
        return m_explicitPermissionsData;
    }

    /**
     * @return The boolean value to determine if the workbook tab should be
     *         displayed on server or not.
     */
    public boolean isDisplayTabs()
    {
        return m_displayTabs;
    }

    /**
     * @return The set of tags to associate with the workbook.
     */
    public Set<String> getTags()
    {
        // Null unless withTags was called; the set is the caller's own instance, not a copy.
        return m_tags;
    }

    /**
     * @return id of the user to impersonate.
     */
    public Integer getImpersonateId()
    {
        return m_impersonateId;
    }

    /**
     * @return user name of the user to impersonate.
     */
    public String getImpersonateUsername()
    {
        return m_impersonateUsername;
    }

    /**
     * @return The group name of the group to impersonate.
     */
    public String getImpersonateGroupname()
    {
        return m_impersonateGroupname;
    }

    /**
     * @return The file path to the workbook xml file.
     */
    public String getTwbPath()
    {
        return m_twbPath;
    }

    /**
     * @return Whether or not the twbx to publish is reduced or not.
     */
    public boolean isReducedTwbx()
    {
        return m_isReducedTwbx;
    }

    /**
     * @return An instance of ExternalFilesLocator, with necessary paths and
     * content
     */
    public ExternalFilesLocator getExternalFilesLocator()
    {
        return m_externalFilesLocator;
    }

    /**
     * @return If the publisher wants extract files to be uploaded to the
     *         server as part of publish.
     */
    public boolean isIncludeFiles()
    {
        return m_includeFiles;
    }

    /**
     * @return Encrypted keychain logins to be sent as part of the publish
     *         request if available.
     */
    public KeychainData getKeychainData()
    {
        return m_keychainData;
    }

    /**
     * @return Map of connection IDs to their keychain attributes.
     */
    public Map<String, KeychainAttributes> getConnectionsMapping()
    {
        // Null unless withConnectionsMapping was called; the map is the caller's own instance.
        return m_connectionsMapping;
    }


    /**
     * Null unless withNonEncryptedKeychain was called; returned exactly as the caller gave it.
     */
    public String getNonEncryptedKeychain()
    {
        return m_nonEncryptedKeychain;
    }

    /**
     * @return If the username lookup should be skipped during online OAuth connections publishing.
     */
    public boolean isSkipOAuthUsernameLookup()
    {
        return m_skipOAuthUsernameLookup;
    }

    /**
     * @return Parameters used to define a full refresh schedule.
     */
    public RefreshScheduleParams getFullScheduleParams()
    {
        // Never null: the builder defaults this to keeping the existing schedule and refuses null.
        return m_fullScheduleParams;
    }

    /**
     * @return Parameters used to define an incremental refresh schedule.
     */
    public RefreshScheduleParams getIncrementalScheduleParams()
    {
        // Never null, for the same reason as getFullScheduleParams.
        return m_incrementalScheduleParams;
    }

    /**
     * @return The boolean value to enable auto refresh on schedule against the local extract.
     */
    public boolean isAutoRefresh()
    {
        return m_autoRefresh;
    }

    /**
     * @return The view param list to override param values stored in a twb file.
     */
    public List<PublishViewParams> getViewParamsList()
    {
        // Null unless withViewParamsList was called. Unlike the hidden-views list, there is no
        // empty default.
        return m_viewParamsList;
    }

    /**
     * @return The Host URL that the workbook's metadata should be computed with.
     */
    public String getHost()
    {
        return m_host;
    }

    /**
     * @return The xmlbase tag in the repository url of the workbook being published
     *          filled only when publishing from server.
     */
    public String getXmlbase()
    {
        return m_xmlbase;
    }

    /**
     * @return The boolean value to determine if the workbook metadata should be
     *         computed as part of publish or not.
     */
    public boolean isComputeMetadata()
    {
        return m_computeMetadata;
    }

    /**
     * @return Whether or not to discard the keychain when publishing from server repository url.
     */
    public boolean isDiscardKeychain()
    {
        return m_discardKeychain;
    }

    /**
     * @return Whether or not the user is providing their own credential to fix the live connection error
     */
    public boolean isConnectionCredentialProvided()
    {
        return m_connectionCredentialProvided;
    }

    /**
     * @return OAuth username to use for the OAuth embedded credentials
     */
    public String getOauthUsername() {
        return m_oAuthUsername;
    }

    /**
     * @return whether OAuth credentials should be embedded with this workbook
     */
    public boolean isEmbedOAuthCredential() {
        return m_embedOAuthCredential;
    }
    
    /**
     * @return Whether or not running the connection check is permitted when publishing the workbook.
     */
    public boolean isAllowDataAccess()
    {
        return m_allowDataAccess;
    }

    /**
     * @return The list of connections that must be checked before the workbook
     *         is published.
     */
    public List<String> getConnectionCheckRequiredConnections()
    {
        // Empty by default, but null if withConnectionCheckRequiredConnections was given null.
        return m_connectionCheckRequiredConnections;
    }

    /**
     * @return True if Always Keep Sheets option is enabled
     */
    public boolean isPublishedAllSheets()
    {
        return m_publishedAllSheets;
    }

    /**
     * Gets the metrics object which holds information about important UUID's
     *
     * @return Metrics object
     */
    public Metrics getMetrics()
    {
        // Never null, because the builder requires metrics at creation and has no setter to
        // replace them.
        return m_metrics;
    }

    /**
     * @return language code of Accept-Language header to be sent with publish request
     */
    public String getLanguageCode()
    {
        return m_languageCode;
    }

    /**
     * @return locale code to be sent with publish request
     */
    public String getLocaleCode()
    {
        return m_localeCode;
    }

    /**
     * Note: other modules should use getTempFilesToDeleteCount() to test
     * number of elements
     * 
     * @return list of all files which were created to support a publish.
     */
    protected List<File> getTempFilesToDelete()
    {
        // The class is final, so protected access here reaches only classes in this package. Code
        // elsewhere can read the count but not the list.
        return m_tempFilesToDelete;
    }

    public int getTempFilesToDeleteCount()
    {
        // Never throws on null: the list is created in the builder's field initializer, no builder
        // method replaces it, and withFileToDelete skips nulls. A file added twice is counted
        // twice, since duplicates are not filtered.
        return m_tempFilesToDelete.size();
    }

    /**
     * Note: other modules should use getFileUploadsToDeleteCount() to test
     * number of elements
     * 
     * @return list of file uploads which need to be deleted after publish completed.
     */
    protected List<IFileUpload> getFileUploadsToDelete()
    {
        // Package-only access for the same reason as getTempFilesToDelete; other callers use the
        // count.
        return m_fileUploadsToDelete;
    }

    public int getFileUploadsToDeleteCount()
    {
        // Same rule as getTempFilesToDeleteCount: the list is always non-null, holds no null
        // entries, and counts duplicates.
        return m_fileUploadsToDelete.size();
    }

    /**
     * @return list of sheets to be hidden during publish
     */
    public List<String> getViewsToHide()
    {
        // Empty by default, but null if withViewsToHide was given null.
        return m_viewsToHide;
    }

    /**
     * @return whether to encrypt data extracts
     */
    public Boolean getEncryptExtracts()
    {
        // Three states: null when withEncryptExtracts was never called or was given null, as
        // distinct from an explicit true or false.
        return m_encryptExtracts;
    }

    /**
     * @return url of the parent workbook repository, if the parent workbook is published from
     *          content explorer.
     */
    public String getParentWorkbookRepositoryUrl()
    {
        return m_parentWorkbookRepositoryUrl;
    }

    /**
     * @return true if the publish should skip connection check, even if the extracts will be published.
     */
    public boolean getSkipConnectionCheck()
    {
        return m_skipConnectionCheck;
    }

    /**
     * @return true if the workbook from the user's local machine to be published to the server is uploaded from web.
     */
    public boolean getUploadedFromWebFlag()
    {
        return m_uploadedFromWebFlag;
    }

    /**
     * Null unless withContainerParams was called.
     */
    public IContainerParams getContainerParams()
    {
        return m_containerParams;
    }

    /**
     *  Builder class for PublishWorkbookParams.
    */
    public static final class Builder
    {
        private Metrics                             m_metrics;
        /**
         * Final: the client type is fixed when the builder is created and has no setter.
         */
        private final PublishingClientType          m_publishingClientType;
        private String                              m_projectName;
        private Integer                             m_projectId;
        private String                              m_workbookName;
        private String                              m_description;
        /**
         * Every boolean flag defaults to false when its setter is not called, and every reference
         * field without an initializer stays null.
         */
        private boolean                             m_noOverwrite;
        private ExplicitPermissionsData             m_explicitPermissionsData;
        private boolean                             m_displayTabs;
        private Set<String>                         m_tags;
        private Integer                             m_impersonateId;
        private String                              m_impersonateUsername;
        private String                              m_impersonateGroupname;
        private String                              m_twbPath;
        private boolean                             m_isReducedTwbx;
        private ExternalFilesLocator                m_externalFilesLocator;
        private boolean                             m_includeFiles;
        private KeychainData                        m_keychainData;
        private Map<String,KeychainAttributes>      m_connectionsMapping;
        private String                              m_nonEncryptedKeychain;
        private boolean                             m_skipOAuthUsernameLookup;
        /**
         * Both schedules default to keeping the existing schedule, and their setters reject null,
         * so the two schedule getters never return null. Each builder gets its own default objects
         * from the factory method.
         */
        private RefreshScheduleParams               m_fullScheduleParams = RefreshScheduleParams.createParamsToKeepExistingSchedule();
        private RefreshScheduleParams               m_incrementalScheduleParams = RefreshScheduleParams.createParamsToKeepExistingSchedule();
        private boolean                             m_autoRefresh;
        private List<PublishViewParams>             m_viewParamsList;
        private String                              m_host;
        private String                              m_xmlbase;
        private boolean                             m_computeMetadata;
        private boolean                             m_discardKeychain;
        private boolean                             m_connectionCredentialProvided;
        private String                              m_oAuthUsername;
        private boolean                             m_embedOAuthCredential;
        private boolean                             m_allowDataAccess;
        /**
         * Starts empty so getConnectionCheckRequiredConnections returns an empty list, not null,
         * when no connections are named.
         */
        private List<String>                        m_connectionCheckRequiredConnections = new ArrayList<String>();
        private boolean                             m_publishedAllSheets;
        private String                              m_languageCode;
        private String                              m_localeCode;
        /**
         * These two lists exist from the start and are only ever appended to, which the count
         * getters rely on.
         */
        private List<File>                          m_tempFilesToDelete = new ArrayList<File>();
        private List<IFileUpload>                   m_fileUploadsToDelete = new ArrayList<IFileUpload>();
        private Boolean                             m_encryptExtracts;
        private List<String>                        m_viewsToHide;
        private String                              m_publishingClientMetrics;
        private String                              m_parentWorkbookRepositoryUrl;
        private boolean                             m_skipConnectionCheck;
        private boolean                             m_uploadedFromWebFlag;
        private IContainerParams                    m_containerParams;

        private Builder(final Metrics metrics, final PublishingClientType publishingClientType)
        {
            // Checked here as well as in create(), so a null metrics object fails with the same
            // message whichever path reaches this constructor. The outer constructor's superclass
            // call reads the request id and user agent from it.
            m_metrics = Objects.requireNonNull(metrics, "metrics must not be null");
            // Not null-checked; whatever is given, including null, reaches the superclass
            // unchanged.
            m_publishingClientType = publishingClientType;
            // The hidden-views list starts empty, so getViewsToHide returns an empty list unless
            // withViewsToHide replaces it.
            m_viewsToHide = new ArrayList<String>();
        }

        /**
         * @param metrics metrics of the publish request, must not be null
         * @param publishingClientType the type of the publishing client
         * @return a new Builder
         */
        public static Builder create(final Metrics metrics, final PublishingClientType publishingClientType)
        {
            // Fails before any builder is allocated; the message matches the constructor's check.
            Objects.requireNonNull(metrics, "metrics must not be null");
            return new Builder(metrics, publishingClientType);
        }

        /**
         * Add a file to be deleted when the publish is completed (successfully or unsuccessfully)
         * or is determined to no longer be necessary.
         *
         * @param fileToDelete Name of a file to be deleted when the publish
         *        is finished. Null is ignored.
         * @return Builder
         */
        public Builder withFileToDelete(final File fileToDelete)
        {
            // Null is dropped so the delete list never holds a null entry, and callers can pass an
            // optional temp file without checking it first. There is no duplicate check.
            if (fileToDelete != null) 
            {
                m_tempFilesToDelete.add(fileToDelete);
            }
            return this;
        }
        
        /**
         * @param projectName The name of the project in which the workbook will be published.
         * @return Builder
         */
        public Builder withProjectName(final String projectName)
        {
            m_projectName = projectName;
            return this;
        }

        /**
         * @param projectId The id of the project in which the workbook will be published.
         * @return Builder
         */
        public Builder withProjectId(final Integer projectId)
        {
            m_projectId = projectId;
            return this;
        }

        /**
         * @param workbookName The name of the workbook in which to publish.
         * @return Builder
         */
        public Builder withWorkbookName(final String workbookName)
        {
            m_workbookName = workbookName;
            return this;
        }

        /**
         * @param description The description to be associated with the workbook
         * @return Builder
         */
        public Builder withDescription(final String description)
        {
            // Leading and trailing whitespace is removed, so "  Quarterly sales  " is stored as
            // "Quarterly sales". A whitespace-only description becomes an empty string, not null;
            // only a null argument stays null.
            m_description = description != null ? description.trim() : null;
            return this;
        }

        /**
         * @param noOverwrite The boolean value to determine if workbook's
         *                    current repository name should be preserved
         *                    or not.
         * @return Builder
         */
        public Builder withNoOverwrite(final boolean noOverwrite)
        {
            m_noOverwrite = noOverwrite;
            return this;
        }

        /**
         * @param explicitPermissionsData The explicit permission to be set on
         *                                the workbook.
         * @return Builder
         */
        public Builder withExplicitPermissionsData(final ExplicitPermissionsData explicitPermissionsData)
        {
            m_explicitPermissionsData = explicitPermissionsData;
            return this;
        }

        /**
         * @param displayTabs The boolean value to determine if the workbook tab should be
         *                    displayed on server.
         * @return Builder
         */
        public Builder withDisplayTabs(final boolean displayTabs)
        {
            m_displayTabs = displayTabs;
            return this;
        }

        /**
         * @param tags The set of tags to set on the workbook.
         * @return Builder.
         */
        public Builder withTags(final Set<String> tags)
        {
            // Stored as given, with no copy and no null check.
            m_tags = tags;
            return this;
        }

        /**
         * @param impersonateId The id of the user to impersonate.
         * @return Builder
         */
        public Builder withImpersonateId(final Integer impersonateId)
        {
            m_impersonateId = impersonateId;
            return this;
        }

        /**
         * @param impersonateUsername user name of the user to impersonate.
         * @return Builder
         */
        public Builder withImpersonateUsername(final String impersonateUsername)
        {
            m_impersonateUsername = impersonateUsername;
            return this;
        }

        /**
         * @param impersonateGroupname The groupname of the group to impersonate.
         * @return Builder
         */
        public Builder withImpersonateGroupname(final String impersonateGroupname)
        {
            m_impersonateGroupname = impersonateGroupname;
            return this;
        }

        /**
         * @param twbPath The workbook path to be published.
         * @return Builder
         */
        public Builder withTwbPath(final String twbPath)
        {
            m_twbPath = twbPath;
            return this;
        }

        /**
         * @param isReducedTwbx flag to encode if the t(t)wbx to publish is reduced.
         * @return Builder
         */
        public Builder withIsReducedTwbx(final boolean isReducedTwbx)
        {
            m_isReducedTwbx = isReducedTwbx;
            return this;
        }

        /**
         * @param locator container of necessary paths and content
         * @return Builder
         */
        public Builder withExternalFilesLocator(final ExternalFilesLocator locator)
        {
            m_externalFilesLocator = locator;
            return this;
        }

        /**
         * @param includeFiles Include files during the workbook publish.
         * @return Builder
         */
        public Builder withIncludeFiles(final boolean includeFiles)
        {
            m_includeFiles = includeFiles;
            return this;
        }

        /**
         * @param keychainData Encrypted keychain logins to use when
         *                     publishing workbook to server
         * @return Builder
         */
        public Builder withKeychainData(final KeychainData keychainData)
        {
            m_keychainData = keychainData;
            return this;
        }

        /**
         * @param connectionsMapping Map of connection IDs to their keychain attributes.
         * @return Builder
         */
        public Builder withConnectionsMapping(final Map<String, KeychainAttributes> connectionsMapping)
        {
            m_connectionsMapping = connectionsMapping;
            return this;
        }

        /**
         * @param nonEncryptedKeychain non encrypted keychain list
         * @return Builder
         */
        public Builder withNonEncryptedKeychain(final String nonEncryptedKeychain)
        {
            m_nonEncryptedKeychain = nonEncryptedKeychain;
            return this;
        }

        /**
         * @param skipOAuthUsernameLookup true if the username lookup should be skipped during online OAuth connections publishing.
         * @return Builder
         */
        public Builder withSkipOAuthUsernameLookup(final boolean skipOAuthUsernameLookup)
        {
            m_skipOAuthUsernameLookup = skipOAuthUsernameLookup;
            return this;
        }

        /**
         * @param fullScheduleParams A schedule to assign to a full data extract. Should be created with static methods
         * of RefreshScheduleParams. If you don't use this method, the default
         * static method RefreshScheduleParams.createParamsToKeepExistingSchedule() will be chosen.
         * @return Builder
         */
        public Builder withFullScheduleParams(final RefreshScheduleParams fullScheduleParams)
        {
            // Throws NullPointerException on null instead of storing it, so the keep-existing
            // default can only be replaced by a real schedule.
            Objects.requireNonNull(fullScheduleParams);
            m_fullScheduleParams = fullScheduleParams;
            return this;
        }

        /**
         * @param incrementalScheduleParams A schedule to assign to an incremental data extract. Should be created with static methods
         * of RefreshScheduleParams. If you don't use this method, the default
         * static method RefreshScheduleParams.createParamsToKeepExistingSchedule() will be chosen.
         * @return Builder
         */
        public Builder withIncrementalScheduleParams(final RefreshScheduleParams incrementalScheduleParams)
        {
            // Rejects null for the same reason as withFullScheduleParams.
            Objects.requireNonNull(incrementalScheduleParams);
            m_incrementalScheduleParams = incrementalScheduleParams;
            return this;
        }

        /**
         * @param autoRefresh The boolean value to enable auto refresh on schedule against the local extract.
         * @return Builder
         */
        public Builder withAutoRefresh(final boolean autoRefresh)
        {
            m_autoRefresh = autoRefresh;
            return this;
        }

        /**
         * @param viewParamsList The view param list to override param values stored in a twb file.
         * @return Builder
         */
        public Builder withViewParamsList(final List<PublishViewParams> viewParamsList)
        {
            m_viewParamsList = viewParamsList;
            return this;
        }

        /**
         * @param host The URL that the workbook's metadata should be computed with.
         * @return Builder
         */
        public Builder withHost(final String host)
        {
            m_host = host;
            return this;
        }

        /**
         * @param xmlbase The xmlbase tag in the repository url of the workbook being published
         *          filled only when publishing from server.
         * @return Builder
         */
        public Builder withXmlbase(final String xmlbase)
        {
            m_xmlbase = xmlbase;
            return this;
        }

        /**
         * @param computeMetadata The boolean value to determine if the workbook metadata should be
         *                    computed as part of publish or not.
         * @return Builder
         */
        public Builder withComputeMetadata(final boolean computeMetadata)
        {
            m_computeMetadata = computeMetadata;
            return this;
        }
        /**
         * @param discardKeychain Whether or not to discard user's keychain when the workbook is published from server.
         * @return Builder
         */
        public Builder withDiscardKeychain(final boolean discardKeychain)
        {
            m_discardKeychain = discardKeychain;
            return this;
        }

        /**
         * @param connectionCredentialProvided Whether or not the user is providing their own credential to fix the live connection error
         * @return Builder
         */
        public Builder withConnectionCredentialProvided(final boolean connectionCredentialProvided)
        {
            m_connectionCredentialProvided = connectionCredentialProvided;
            return this;
        }
        
        /**
         * @param oAuthUsername OAuth username to use for the OAuth embedded credentials
         * @return Builder
         */
        public Builder withOAuthUsername(final String oAuthUsername)
        {
            m_oAuthUsername = oAuthUsername;
            return  this;
        }

        /**
         * @param embedOAuthCredential whether OAuth credentials should be embedded with this workbook
         * @return Builder
         */
        public Builder withEmbedOAuthCredential(final boolean embedOAuthCredential)
        {
            m_embedOAuthCredential = embedOAuthCredential;
            return  this;
        }
        
        /**
         * Enable or disabling data access while adding workbook.
         *
         * @param allowDataAccess - true to allow data access, false otherwise.
         * @return Builder
         */
        public Builder withAllowDataAccess(final boolean allowDataAccess)
        {
            m_allowDataAccess = allowDataAccess;
            return this;
        }

        /**
         * @param connectionCheckRequiredConnections The list of connections
         *        that must be checked before the workbook is published.
         * @return Builder
         */
        public Builder withConnectionCheckRequiredConnections(final List<String> connectionCheckRequiredConnections)
        {
            // Replaces the default empty list outright; passing null makes
            // getConnectionCheckRequiredConnections return null.
            m_connectionCheckRequiredConnections = connectionCheckRequiredConnections;
            return this;
        }

        /**
         * Set the publishedAllSheets flag.
         *
         * @param publishedAllSheets true if Always Keep Sheets is enabled
         * @return Builder
         */
        public Builder withPublishedAllSheets(final boolean publishedAllSheets)
        {
            m_publishedAllSheets = publishedAllSheets;
            return this;
        }

        /**
         * @param languageCode language code of Accept-Language header to be sent with publish request
         * @return Builder
         */
        public Builder withLanguageCode(final String languageCode)
        {
            m_languageCode = languageCode;
            return this;
        }

        /**
         * @param localeCode locale code to be sent with publish request.
         * @return Builder
         */
        public Builder withLocaleCode(final String localeCode)
        {
            m_localeCode = localeCode;
            return this;
        }

        /**
         * @param encryptExtracts Encrypt all local data sources included in the workbook.
         * @return Builder
         */
        public Builder withEncryptExtracts(final Boolean encryptExtracts)
        {
            m_encryptExtracts = encryptExtracts;
            return this;
        }

        /**
         * Add a file upload to be deleted when the publish is completed (successfully
         * or unsuccessfully) or is determined to no longer be necessary.
         * 
         * @param fileUpload A file upload to be deleted when the publish is finished
         * @return Builder
         */
        public Builder withFileUploadToDelete(final IFileUpload fileUpload)
        {
            // Null is dropped so the upload list never holds a null entry, matching
            // withFileToDelete. There is no duplicate check.
            if (fileUpload != null) 
            {
                m_fileUploadsToDelete.add(fileUpload);
            }
            return this;
        }

        /**
         * Set list of sheets to be hidden when publishing.
         * @param viewsToHide       List of sheets to be hidden
         * @return Builder
         */
        public Builder withViewsToHide(final List<String> viewsToHide)
        {
            // Replaces the default empty list outright, including with null. The list passed in is
            // stored without copying, so later changes by the caller show through getViewsToHide.
            m_viewsToHide = viewsToHide;
            return this;
        }

        /**
         * Set the publishing client metrics string.
         * 
         * @param clientMetrics the publishing client metrics string
         * @return Builder
         */
        public Builder withPublishingClientMetrics(final String clientMetrics)
        {
            m_publishingClientMetrics = clientMetrics;
            return this;
        }

        /**
         * @param parentWorkbookRepositoryUrl url of the parent workbook repository, if the parent workbook is 
         *        published from content explorer
         * @return Builder
         */
        public Builder withParentWorkbookRepositoryUrl(final String parentWorkbookRepositoryUrl)
        {
            m_parentWorkbookRepositoryUrl = parentWorkbookRepositoryUrl;
            return this;
        }

        /**
         * @param skipConnectionCheck true if the publish should skip connection check, even if the extracts will be published.
         * @return Builder
         */
        public Builder withSkipConnectionCheck(final boolean skipConnectionCheck)
        {
            m_skipConnectionCheck = skipConnectionCheck;
            return this;
        }

        /**
         * @param uploadedFromWebFlag flag of if the workbook from the user's local machine to be published to the server is uploaded from web
         * @return Builder
         */
        public Builder withUploadedFromWebFlag(final boolean uploadedFromWebFlag)
        {
            m_uploadedFromWebFlag = uploadedFromWebFlag;
            return this;
        }

        /**
         * @param containerParams container params
         * @return Builder
         */
        public Builder withContainerParams(final IContainerParams containerParams)
        {
            m_containerParams = containerParams;
            return this;
        }

        /**
         * @return A newly built PublishWorkbookParams.
         */
        public PublishWorkbookParams build()
        {
            // Each call returns a new instance, but all instances built from one builder share its
            // collections. Calling withFileToDelete or withFileUploadToDelete after build() adds
            // to the list of every instance already built from this builder, and their counts
            // change with it.
            return new PublishWorkbookParams(this);
        }
    }
}

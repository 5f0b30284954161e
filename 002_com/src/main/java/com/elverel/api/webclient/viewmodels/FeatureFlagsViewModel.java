/*
 * Carries a fixed set of on/off switches to the web client as one immutable object. A caller
 * passes every value positionally to the constructor, each value is stored in a final field, and
 * is-prefixed getters expose it. When Jackson serializes the object, default visibility makes the
 * getters, not the private m_ fields, define the JSON keys: each key comes from a getter name, or
 * from an explicit @JsonProperty rename on a few getters. Most getters return their field
 * directly; the metrics authoring getters combine flags, the data-points getter mirrors the proxy
 * flag, and two getters return a constant true with no backing field.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Silences the unused-declaration inspection for the class and all its members, which would
 * otherwise report getters that have no direct Java call site and are reached reflectively, for
 * example by Jackson when it writes the object out.
 */
@SuppressWarnings("UnusedDeclaration")
public class FeatureFlagsViewModel {
    /**
     * Each m_ field is private and final and is read only through its getter. Under Jackson's
     * default visibility the field name never reaches the JSON output, so renaming a field changes
     * nothing the client sees, while renaming a getter changes the key.
     */
    private final boolean m_runtimeVizHeaderRefactorEnabled;

    /**
     * Set from the second constructor parameter. Every parameter is a plain boolean, so the
     * compiler cannot catch two neighbouring arguments passed in swapped order; callers must match
     * the parameter list position by position.
     */
    private final boolean m_dataSyncRefreshNowEnabled;

    /**
     * Exposed by isHA2Enabled rather than a getter named after the field. Because the getter name
     * starts with a run of capitals, its JSON key depends on how the mapper's naming settings
     * lowercase that run, not on the field name ha2.
     */
    private final boolean m_ha2;
    /**
     * Like m_ha2, read through a getter, isHA2FilestoreEnabled, that adds an Enabled suffix and
     * different capitalization; clients depend on the getter-derived key, not on this field's
     * spelling.
     */
    private final boolean m_ha2filestore;
    /**
     * The bare-named fields from here through m_passwordReset all gain an Enabled suffix in their
     * getters. For example, m_renameViews is read by isRenameViewsEnabled, which gives the default
     * JSON key renameViewsEnabled.
     */
    private final boolean m_lowDiskSpace;
    private final boolean m_desktopReporting;
    private final boolean m_ibaReporting;
    private final boolean m_renameViews;
    private final boolean m_addSupportUser;
    private final boolean m_passwordReset;

    /**
     * Read by isMessageBusEnabled. Jackson's default naming strips the is prefix and lowercases
     * the next letter, so the key is messageBusEnabled. No other getter in the class consults this
     * flag.
     */
    private final boolean m_messageBusEnabled;

    /**
     * Its getter keeps the field's wording with no Enabled suffix, so the default key is
     * commentingMentionsUsingMessageBus. A client looking for a key ending in Enabled would not
     * find it. The value is reported as given, even when m_messageBusEnabled is false.
     */
    private final boolean m_commentingMentionsUsingMessageBus;

    /**
     * The constructor parameter feeding this field is named isMonolithGrpcAccessEnabled, while the
     * field drops the is prefix. The getter shares the parameter's name and yields the key
     * monolithGrpcAccessEnabled.
     */
    private final boolean m_monolithGrpcAccessEnabled;

    /**
     * Exposed by isBridgeLiveDirectAssignEnabled. The neighbouring query-pooling getter has no
     * field and always reports true, so of the two only this one varies with construction input.
     */
    private final boolean m_bridgeLiveDirectAssign;

    private final boolean m_selfServiceSchedulesEnabled;

    private final boolean m_userTimeZoneEnabled;

    /**
     * The field carries an is prefix that neither its constructor parameter
     * (adminSelfServiceSchedulesEnabled) nor its getter uses. The JSON key, taken from the getter,
     * is adminSelfServiceSchedulesEnabled. The value is independent of
     * m_selfServiceSchedulesEnabled.
     */
    private final boolean m_isAdminSelfServiceSchedulesEnabled;

    /**
     * Same pattern as the field above: parameter jobManagementEnabled, getter
     * isJobManagementEnabled, key jobManagementEnabled. The field's is prefix has no effect on
     * output.
     */
    private final boolean m_isJobManagementEnabled;

    /**
     * The four empty-state guide flags for workbooks, data sources, projects and views are
     * independent. No getter combines them, so each must be passed and checked separately.
     */
    private final boolean m_workbooksEmptyStateGuideEnabled;

    private final boolean m_datasourcesEmptyStateGuideEnabled;

    private final boolean m_projectsEmptyStateGuideEnabled;

    private final boolean m_viewsEmptyStateGuideEnabled;

    private final boolean m_whatIsNewMenuOptionEnabled;

    private final boolean m_hyperOnServerEnabled;

    //metrics feature flags
    private final boolean m_metricsProxyEnabled;
    /**
     * Stored as passed, but no getter returns it alone. isMetricsAuthoringEnabled ANDs it with
     * m_metricsProxyEnabled, so a true here is reported as false whenever the proxy flag is false.
     */
    private final boolean m_metricsAuthoringEnabled;
    /**
     * Also never exposed raw. isMetricsAuthoringPathEnabled reports true only when this field,
     * m_metricsAuthoringEnabled and m_metricsProxyEnabled are all true.
     */
    private final boolean m_metricsAuthoringPathEnabled;
    /**
     * The metrics fields from here down to m_metricsEditingEnabled are each returned unchanged by
     * their own getter. Unlike authoring and authoring path, they do not depend on the proxy flag,
     * so a metrics feature can report true while the proxy flag is false.
     */
    private final boolean m_metricsSpaceEnabled;
    private final boolean m_metricsDataQualityWarningsEnabled;
    private final boolean m_metricsDataCatalogEnabled;
    private final boolean m_metricsAutoUpdateEnabled;
    /**
     * Despite Authoring in its name, isMetricsAuthoringConnectedMetricsEnabled returns this field
     * directly; it is gated by neither the authoring flag nor the proxy flag.
     */
    private final boolean m_metricsAuthoringConnectedMetricsEnabled;
    private final boolean m_metricsEmbeddingEnabled;
    private final boolean m_metricsReferenceLineEnabled;
    private final boolean m_metricsColorIndicatorsEnabled;
    private final boolean m_metricsHistoricalComparisonsEnabled;
    private final boolean m_metricsDateWindowEnabled;
    private final boolean m_metricsEditingEnabled;

    /**
     * Independent of m_maestroFlowEditingServerV1 further down. The two come from separate
     * parameters, and no getter ties one to the other.
     */
    private final boolean m_maestroServerV1Enabled;

    private final boolean m_mixedGroupsAndUsersEnabled;

    /**
     * Read by isOAuthEnabled, whose leading capitals go through Jackson's name mangling, so check
     * the emitted key before renaming that getter. It is separate from m_siteLevelOAuthClient,
     * which has its own parameter and getter.
     */
    private final boolean m_oauthEnabled;

    private final boolean m_scimApiTokenEnabled;

    /**
     * The field, parameter and getter all use the isQueryBackgroundJobsEnabled spelling. Jackson
     * still strips the getter's is prefix, which gives the key queryBackgroundJobsEnabled.
     */
    private final boolean m_isQueryBackgroundJobsEnabled;
    private final boolean m_maestroEarEnabled;
    private final boolean m_suspendSubscriptionsEnabled;
    private final boolean m_bridgeExtractRefreshAdminVizEnabled;
    private final boolean m_bridgeShowClientVersionEnabled;
    private final boolean m_autoSuspendFlowTasksEnabled;
    /**
     * The local-authentication flags from here to m_identityMigrationEnabled are independent
     * switches. None of their getters checks m_passwordPoliciesEnabled, so expiration or rate
     * limiting can be reported as on while policies are off.
     */
    private final boolean m_passwordPoliciesEnabled;
    private final boolean m_localAuthPasswordExpirationEnabled;
    private final boolean m_localAuthLoginRateLimitingEnabled;
    private final boolean m_personalAccessTokensEnabled;
    private final boolean m_identityMigrationEnabled;

    /**
     * m_homePage and the three start-page and welcome-channel flags after it have bare field
     * names. Their getters add Enabled, which gives keys such as homePageEnabled and
     * siteDefaultStartPageEnabled.
     */
    private final boolean m_homePage;
    private final boolean m_serverWelcomeChannel;
    private final boolean m_siteDefaultStartPage;
    private final boolean m_siteWelcomeChannel;
    /**
     * The constructor parameter is flowThumbnailsEnabled, without the is prefix the field has. The
     * getter isFlowThumbnailsEnabled yields the key flowThumbnailsEnabled.
     */
    private final boolean m_isFlowThumbnailsEnabled;
    /**
     * The sharing flags here and further down (named sharing, dirty-view sharing, sharing over the
     * message bus, link expiration, group sharing and the shared-with-me set) are stored
     * independently. No getter makes one of them depend on another or on m_messageBusEnabled.
     */
    private final boolean m_namedSharingEnabled;
    /**
     * The getter isShowMobileBiometricsSetting keeps the name without Enabled, so the key is
     * showMobileBiometricsSetting.
     */
    private final boolean m_showMobileBiometricsSetting;
    /**
     * The getter is isEnableDeepLinking, so the default key is enableDeepLinking rather than a
     * form ending in Enabled.
     */
    private final boolean m_enableDeepLinking;
    private final boolean m_alternativeFederationEngineUserInterface;
    private final boolean m_newShareDialogEnabled;
    private final boolean m_extractMoveToTheWeb;
    private final boolean m_recycleBinEnabled;
    private final boolean m_signInNoteEnabled;
    private final boolean m_dirtyViewSharingEnabled;
    private final boolean m_namedSharingUsingMessageBusEnabled;
    private final boolean m_accessibleCommentingPaneEnabled;

    /**
     * userVisibility and requestAccess are plain pass-through flags. Their getters add nothing
     * beyond the Enabled suffix already in the field names.
     */
    private final boolean m_userVisibilityEnabled;

    private final boolean m_requestAccessEnabled;

    /**
     * Independent of m_isJobManagementEnabled; neither getter checks the other, so this UI flag
     * can be reported as true while job management itself is false.
     */
    private final boolean m_jobManagement194UIEnabled;

    private final boolean m_semanticsServiceDataRoleConnections;

    /**
     * The getter is isEnableRunNowEnabled, so both Enable and Enabled appear in the default key
     * enableRunNowEnabled.
     */
    private final boolean m_enableRunNow;

    private final boolean m_maestroFlowEditingServerV1;

    private final boolean m_modifiedByUserEnabled;

    /**
     * Filled from a constructor parameter spelled in the plural, metricsContentTypeSiteSettings,
     * while the field and the getter isMetricsContentTypeSiteSettingEnabled use the singular. Like
     * most metrics flags, it is not gated by the proxy flag.
     */
    private final boolean m_metricsContentTypeSiteSetting;

    /**
     * The getter isBridgeServerSideRefresh has no Enabled suffix, so the key is
     * bridgeServerSideRefresh.
     */
    private final boolean m_bridgeServerSideRefresh;

    private final boolean m_lockingSubProjectsEnabled;

    private final boolean m_siteQuotaEnabled;

    private final boolean m_dataRolesEditValueSynonyms;

    /**
     * The getter recases this all-lowercase field name with internal capitals and an Enabled
     * suffix. That recased form, minus the is prefix, becomes the JSON key, so searching the
     * client for the field's spelling will not find it.
     */
    private final boolean m_walkmeonvpcdemodepot;

    private final boolean m_extSvcSiteLevelSettings;

    private final boolean m_startersChannel;

    private final boolean m_publishedConnectionEditorEnabled;

    private final boolean m_mergeDedupeDatabasesEnabled;

    private final boolean m_licenseUponLoginEnabled;

    private final boolean m_refactorProjectEnabled;

    private final boolean m_publishedConnectionContentManagementEnabled;

    /**
     * A bare-named field whose getter adds Enabled, which gives the default key
     * uploadWorkbookFromWebEnabled.
     */
    private final boolean m_uploadWorkbookFromWeb;

    private final boolean m_serverOverviewAdminViewEnabled;

    private final boolean m_staleContentAdminViewEnabled;

    /**
     * Separate from m_userTimeZoneEnabled. No getter derives one from the other, so site and user
     * time zone support are reported independently.
     */
    private final boolean m_siteTimeZoneEnabled;

    private final boolean m_grantPermissionsWhileSharingEnabled;

    private final boolean m_sharedWithMeBasicEnabled;

    private final boolean m_hideSharedContentEnabled;

    private final boolean m_sharedWithMeForCustomViewEnabled;

    private final boolean m_groupSharingEnabled;

    /**
     * Independent of m_selfServiceSchedulesEnabled and m_isAdminSelfServiceSchedulesEnabled. All
     * three come from separate parameters and are returned unchanged.
     */
    private final boolean m_selfServiceSchedulesForRefreshEnabled;

    private final boolean m_workbookAccelerationUIEnabled;

    private final boolean m_staleContentExtensionEnabled;

    private final boolean m_flowDraftsEnabled;

    /**
     * The collections flags (this one, favorites, sharing, shared-with-me, GA, permissions and
     * reorder) are independent. For example, isCollectionsGAEnabled and
     * isCollectionsPermissionsEnabled do not check this base flag.
     */
    private final boolean m_collectionsEnabled;

    /**
     * The getter isExtractRefreshPauseEnabled adds the Enabled suffix, so the key is
     * extractRefreshPauseEnabled.
     */
    private final boolean m_extractRefreshPause;

    private final boolean m_askDataUsageDashboardEnabled;

    private final boolean m_askDataPerformanceDashboardEnabled;

    private final boolean m_askDataLensFavoritingEnabled;

    private final boolean m_personalSpaceEnabled;

    /**
     * The getter isUseCollectionsFavorites has no Enabled suffix, so the key is
     * useCollectionsFavorites.
     */
    private final boolean m_useCollectionsFavorites;

    /**
     * The getter isCRASSForDbsAndTablesEnabled starts with a run of capitals, and how Jackson
     * lowercases that run depends on the mapper's naming settings. Confirm the emitted key before
     * touching this getter name or the other CRASS getters.
     */
    private final boolean m_isCRASSForDbsAndTablesEnabled;

    /**
     * Read by isNLPViewerEnablementEnabled, whose leading capital run is likewise subject to
     * Jackson's name mangling.
     */
    private final boolean m_nlpViewerEnablement;

    /**
     * Declared next to m_nlpViewerEnablement, but its constructor parameter comes after
     * writableFieldDescriptionsEnabled. Callers must pass it in that later position.
     */
    private final boolean m_nlFeedbackToCurator;

    private final boolean m_shareCollectionsEnabled;

    private final boolean m_namedSharingLinkExpirationEnabled;

    private final boolean m_sharedWithMeCollectionsEnabled;

    private final boolean m_dqwAuditVizEnabled;

    private final boolean m_editPublishedDataSourceEnabled;

    private final boolean m_writableFieldDescriptionsEnabled;

    private final boolean m_webAuthoringAutoSaveEnabled;

    private final boolean m_collectionsGAEnabled;

    private final boolean m_sharingInAppNotificationsEnabled;

    /**
     * Returned as stored by isKillMobileAuthoring, without inversion, so a true here appears as
     * true under the key killMobileAuthoring.
     */
    private final boolean m_killMobileAuthoring;

    /**
     * The getter isSearchV2 has no Enabled suffix, so the key is searchV2.
     */
    private final boolean m_searchV2;

    private final boolean m_siteLevelOAuthClient;

    private final boolean m_collectionsPermissionsEnabled;

    private final boolean m_isExternalAssetsWithCRASSEnabled;

    private final boolean m_isConnectToWithCRASSEnabled;

    private final boolean m_markupEditingEnabled;

    private final boolean m_onPremiseGovernanceEnabled;

    /**
     * The field, parameter and getter spell this name identically apart from prefixes. The default
     * key is bridgeServerTriggeredClientSideRefreshForFileBasedDatasourceEnabled.
     */
    private final boolean m_bridgeServerTriggeredClientSideRefreshForFileBasedDatasourceEnabled;

    private final boolean m_publishingSalesforceBundles;

    private final boolean m_analyticsExtensionsNamedConnections;

    private final boolean m_hideServerAdminsFromUsersPage;

    private final boolean m_linkedTaskSchedulingEnabled;

    private final boolean m_queryPipelineDataFreshnessUISupported;

    /**
     * Read by isDQWSubscriptionEmailsEnabled, whose leading capitals go through Jackson's name
     * mangling, so the key depends on the mapper's naming settings.
     */
    private final boolean m_dqwSubscriptionEmails;

    private final boolean m_sharingEmailNotificationsEnabled;

    /**
     * Independent of m_explainDataPermission. Site control and permission are separate parameters,
     * and neither getter checks the other.
     */
    private final boolean m_explainDataSiteControl;

    private final boolean m_removeUsernamesFromCVURLEnabled;

    /**
     * Its getter keeps the field's wording without an Enabled suffix, so the key matches the field
     * name.
     */
    private final boolean m_userNotificationSlackChannel;

    private final boolean m_vizToolbarRedesignEnabled;

    private final boolean m_authenticationFilterOnUsersPage;

    private final boolean m_explainDataPermission;

    private final boolean m_assetAnchorServiceEnabled;

    private final boolean m_fieldDescriptionInheritanceLineageEnabled;

    private final boolean m_vconnRevisionHistory;

    private final boolean m_flowsInRecentsEnabled;

    private final boolean m_catalogCountsForCRASSEnabled;

    private final boolean m_isFlowsFromCatalogEnabled;

    /**
     * The wave-2 bundles flag, the bundles UI-improvements flag and the bundles publishing flag
     * each have their own getter, and none of these getters checks another.
     */
    private final boolean m_salesforceBundlesWave2Enabled;

    private final boolean m_flowOutputSubscriptionsV1Enabled;

    private final boolean m_accelerationSiteAdminUIEnabled;

    /**
     * Independent of m_databasesInProjectsPostMVPEnabled; no getter requires this base flag for
     * the later one to report true.
     */
    private final boolean m_databasesInProjectsEnabled;

    private final boolean m_flowParametersEnabled;

    private final boolean m_flowParametersSP2Enabled;

    private final boolean m_adminInsightsPublishFrequencyEnabled;
    private final boolean m_incompleteCustomSqlEnabled;

    private final boolean m_reorderCollections;

    /**
     * Declared after m_reorderCollections, yet its constructor parameter sits right after the
     * wave-2 bundles parameter and before flowOutputSubscriptionsV1Enabled.
     */
    private final boolean m_salesforceBundlesUIImprovements;

    private final boolean m_askDataLensesInCatalog;

    private final boolean m_connectedApplicationsSettingsTabEnabled;

    private final boolean m_locationNameSortEnabled;

    private final boolean m_databasesInProjectsPostMVPEnabled;

    /**
     * The last field and the last constructor parameter. There is no overload with fewer
     * parameters, so a new flag appended after it forces every caller to pass one more argument.
     */
    private final boolean m_hyperDisallowTdePublishingEnabled;

    /**
     * Takes one boolean per stored flag and assigns each unchanged. Nothing is validated or
     * combined here, so gating such as the metrics authoring dependency happens only in the
     * getters. Parameter order mostly follows field order but departs from it in places (the
     * metrics authoring, path and proxy trio, nlFeedbackToCurator, the bundles UI-improvements
     * flag), so build argument lists from this signature, not from the field list.
     */
    public FeatureFlagsViewModel(boolean runtimeVizHeaderRefactorEnabled,
                                 boolean dataSyncRefreshNowEnabled,
                                 boolean ha2, boolean ha2filestore,
                                 boolean lowDiskSpace,
                                 boolean desktopReporting,
                                 boolean ibaReporting,
                                 boolean renameViews,
                                 boolean addSupportUser,
                                 boolean passwordReset,
                                 boolean messageBusEnabled,
                                 boolean commentingMentionsUsingMessageBus,
                                 boolean isMonolithGrpcAccessEnabled,
                                 boolean bridgeLiveDirectAssign,
                                 boolean selfServiceSchedulesEnabled,
                                 boolean userTimeZoneEnabled,
                                 boolean adminSelfServiceSchedulesEnabled,
                                 boolean jobManagementEnabled,
                                 boolean workbooksEmptyStateGuideEnabled,
                                 boolean datasourcesEmptyStateGuideEnabled,
                                 boolean projectsEmptyStateGuideEnabled,
                                 boolean viewsEmptyStateGuideEnabled,
                                 boolean whatIsNewMenuOptionEnabled,
                                 boolean hyperOnServerEnabled,
                                 boolean metricsAuthoringEnabled,
                                 boolean metricsAuthoringPathEnabled,
                                 boolean metricsProxyEnabled,
                                 boolean metricsSpaceEnabled,
                                 boolean metricsDataQualityWarningsEnabled,
                                 boolean metricsDataCatalogEnabled,
                                 boolean metricsAutoUpdateEnabled,
                                 boolean metricsAuthoringConnectedMetricsEnabled,
                                 boolean metricsEmbeddingEnabled,
                                 boolean metricsReferenceLineEnabled,
                                 boolean metricsColorIndicatorsEnabled,
                                 boolean metricsHistoricalComparisonsEnabled,
                                 boolean metricsDateWindowEnabled,
                                 boolean metricsEditingEnabled,
                                 boolean maestroServerV1Enabled,
                                 boolean mixedGroupsAndUsersEnabled,
                                 boolean oauthEnabled,
                                 boolean scimApiTokenEnabled,
                                 boolean isQueryBackgroundJobsEnabled,
                                 boolean maestroEarEnabled,
                                 boolean suspendSubscriptionsEnabled,
                                 boolean bridgeExtractRefreshAdminVizEnabled,
                                 boolean bridgeShowClientVersionEnabled,
                                 boolean autoSuspendFlowTasksEnabled,
                                 boolean passwordPoliciesEnabled,
                                 boolean localAuthPasswordExpirationEnabled,
                                 boolean localAuthLoginRateLimitingEnabled,
                                 boolean personalAccessTokensEnabled,
                                 boolean identityMigrationEnabled,
                                 boolean homePage,
                                 boolean serverWelcomeChannel,
                                 boolean siteDefaultStartPage,
                                 boolean siteWelcomeChannel,
                                 boolean flowThumbnailsEnabled,
                                 boolean namedSharingEnabled,
                                 boolean showMobileBiometricsSetting,
                                 boolean enableDeepLinking,
                                 boolean alternativeFederationEngineUserInterface,
                                 boolean newShareDialogEnabled,
                                 boolean extractMoveToTheWeb,
                                 boolean recycleBinEnabled,
                                 boolean signInNoteEnabled,
                                 boolean dirtyViewSharingEnabled,
                                 boolean namedSharingUsingMessageBusEnabled,
                                 boolean accessibleCommentingPaneEnabled,
                                 boolean userVisibilityEnabled,
                                 boolean requestAccessEnabled,
                                 boolean jobManagement194UIEnabled,
                                 boolean semanticsServiceDataRoleConnections,
                                 boolean enableRunNow,
                                 boolean maestroFlowEditingServerV1,
                                 boolean modifiedByUserEnabled,
                                 boolean metricsContentTypeSiteSettings,
                                 boolean bridgeServerSideRefresh,
                                 boolean lockingSubProjectsEnabled,
                                 boolean siteQuotaEnabled,
                                 boolean dataRolesEditValueSynonyms,
                                 boolean walkmeonvpcdemodepot,
                                 boolean extSvcSiteLevelSettings,
                                 boolean startersChannel,
                                 boolean publishedConnectionEditorEnabled,
                                 boolean mergeDedupeDatabasesEnabled,
                                 boolean licenseUponLoginEnabled,
                                 boolean refactorProjectEnabled,
                                 boolean publishedConnectionContentManagementEnabled,
                                 boolean uploadWorkbookFromWeb,
                                 boolean serverOverviewAdminViewEnabled,
                                 boolean staleContentAdminViewEnabled,
                                 boolean siteTimeZoneEnabled,
                                 boolean grantPermissionsWhileSharingEnabled,
                                 boolean sharedWithMeBasicEnabled,
                                 boolean hideSharedContentEnabled,
                                 boolean sharedWithMeForCustomViewEnabled,
                                 boolean groupSharingEnabled,
                                 boolean selfServiceSchedulesForRefreshEnabled,
                                 boolean workbookAccelerationUIEnabled,
                                 boolean staleContentExtensionEnabled,
                                 boolean flowDraftsEnabled,
                                 boolean collectionsEnabled,
                                 boolean extractRefreshPause,
                                 boolean askDataUsageDashboardEnabled,
                                 boolean askDataPerformanceDashboardEnabled,
                                 boolean askDataLensFavoritingEnabled,
                                 boolean personalSpaceEnabled,
                                 boolean useCollectionsFavorites,
                                 boolean isCRASSForDbsAndTablesEnabled,
                                 boolean nlpViewerEnablement,
                                 boolean shareCollectionsEnabled,
                                 boolean namedSharingLinkExpirationEnabled,
                                 boolean sharedWithMeCollectionsEnabled,
                                 boolean dqwAuditVizEnabled,
                                 boolean editPublishedDataSourceEnabled,
                                 boolean writableFieldDescriptionsEnabled,
                                 boolean nlFeedbackToCurator,
                                 boolean webAuthoringAutoSaveEnabled,
                                 boolean collectionsGAEnabled,
                                 boolean sharingInAppNotificationsEnabled,
                                 boolean killMobileAuthoring,
                                 boolean searchV2,
                                 boolean siteLevelOAuthClient,
                                 boolean collectionsPermissionsEnabled,
                                 boolean isExternalAssetsWithCRASSEnabled,
                                 boolean isConnectToWithCRASSEnabled,
                                 boolean markupEditingEnabled,
                                 boolean onPremiseGovernanceEnabled,
                                 boolean bridgeServerTriggeredClientSideRefreshForFileBasedDatasourceEnabled,
                                 boolean publishingSalesforceBundles,
                                 boolean analyticsExtensionsNamedConnections,
                                 boolean hideServerAdminsFromUsersPage,
                                 boolean linkedTaskSchedulingEnabled,
                                 boolean queryPipelineDataFreshnessUISupported,
                                 boolean dqwSubscriptionEmails,
                                 boolean sharingEmailNotificationsEnabled,
                                 boolean explainDataSiteControl,
                                 boolean removeUsernamesFromCVURLEnabled,
                                 boolean userNotificationSlackChannel,
                                 boolean vizToolbarRedesignEnabled,
                                 boolean authenticationFilterOnUsersPage,
                                 boolean explainDataPermission,
                                 boolean assetAnchorServiceEnabled,
                                 boolean fieldDescriptionInheritanceLineageEnabled,
                                 boolean vconnRevisionHistory,
                                 boolean flowsInRecentsEnabled,
                                 boolean catalogCountsForCRASSEnabled,
                                 boolean isFlowsFromCatalogEnabled,
                                 boolean salesforceBundlesWave2Enabled,
                                 boolean salesforceBundlesUIImprovements,
                                 boolean flowOutputSubscriptionsV1Enabled,
                                 boolean accelerationSiteAdminUIEnabled,
                                 boolean databasesInProjectsEnabled,
                                 boolean flowParametersEnabled,
                                 boolean flowParametersSP2Enabled,
                                 boolean adminInsightsPublishFrequencyEnabled,
                                 boolean incompleteCustomSqlEnabled,
                                 boolean reorderCollections,
                                 boolean askDataLensesInCatalog,
                                 boolean connectedApplicationsSettingsTabEnabled,
                                 boolean locationNameSortEnabled,
                                 boolean databasesInProjectsPostMVPEnabled,
                                 boolean hyperDisallowTdePublishingEnabled) {
        // Each final field must be assigned exactly once in this block or the class fails to
        // compile. That catches a forgotten assignment, but not a parameter wired to the wrong
        // field.
        m_runtimeVizHeaderRefactorEnabled = runtimeVizHeaderRefactorEnabled;
        m_dataSyncRefreshNowEnabled = dataSyncRefreshNowEnabled;
        m_ha2 = ha2;
        m_ha2filestore = ha2filestore;
        m_lowDiskSpace = lowDiskSpace;
        m_desktopReporting = desktopReporting;
        m_ibaReporting = ibaReporting;
        m_renameViews = renameViews;
        m_addSupportUser = addSupportUser;
        m_passwordReset = passwordReset;
        m_messageBusEnabled = messageBusEnabled;
        m_commentingMentionsUsingMessageBus = commentingMentionsUsingMessageBus;
        // The only parameter here named with an is prefix that its field lacks; the mapping is
        // still one to one.
        m_monolithGrpcAccessEnabled = isMonolithGrpcAccessEnabled;
        m_bridgeLiveDirectAssign = bridgeLiveDirectAssign;
        m_selfServiceSchedulesEnabled = selfServiceSchedulesEnabled;
        m_userTimeZoneEnabled = userTimeZoneEnabled;
        // The reverse case: the parameter lacks the is prefix that the field carries.
        m_isAdminSelfServiceSchedulesEnabled = adminSelfServiceSchedulesEnabled;
        m_isJobManagementEnabled = jobManagementEnabled;
        m_workbooksEmptyStateGuideEnabled = workbooksEmptyStateGuideEnabled;
        m_datasourcesEmptyStateGuideEnabled = datasourcesEmptyStateGuideEnabled;
        m_projectsEmptyStateGuideEnabled = projectsEmptyStateGuideEnabled;
        m_viewsEmptyStateGuideEnabled = viewsEmptyStateGuideEnabled;
        m_whatIsNewMenuOptionEnabled = whatIsNewMenuOptionEnabled;
        m_hyperOnServerEnabled = hyperOnServerEnabled;
        // Proxy is assigned first, although its parameter is third among the metrics arguments. A
        // caller that follows field order sends its proxy value into metricsAuthoringEnabled. For
        // example, proxy=true, authoring=false, path=true passed in field order is stored as
        // authoring=true, path=false, proxy=true.
        m_metricsProxyEnabled = metricsProxyEnabled;
        m_metricsAuthoringEnabled = metricsAuthoringEnabled;
        m_metricsAuthoringPathEnabled = metricsAuthoringPathEnabled;
        m_metricsSpaceEnabled = metricsSpaceEnabled;
        m_metricsDataQualityWarningsEnabled = metricsDataQualityWarningsEnabled;
        m_metricsDataCatalogEnabled = metricsDataCatalogEnabled;
        // Assigned before m_metricsAutoUpdateEnabled, the reverse of their parameter order.
        // Assignment order among these independent finals has no effect on the stored values.
        m_metricsAuthoringConnectedMetricsEnabled = metricsAuthoringConnectedMetricsEnabled;
        m_metricsAutoUpdateEnabled = metricsAutoUpdateEnabled;
        m_metricsEmbeddingEnabled = metricsEmbeddingEnabled;
        m_metricsReferenceLineEnabled = metricsReferenceLineEnabled;
        m_metricsColorIndicatorsEnabled = metricsColorIndicatorsEnabled;
        m_metricsHistoricalComparisonsEnabled = metricsHistoricalComparisonsEnabled;
        m_metricsDateWindowEnabled = metricsDateWindowEnabled;
        m_metricsEditingEnabled = metricsEditingEnabled;
        m_maestroServerV1Enabled = maestroServerV1Enabled;
        m_mixedGroupsAndUsersEnabled = mixedGroupsAndUsersEnabled;
        m_oauthEnabled = oauthEnabled;
        m_scimApiTokenEnabled = scimApiTokenEnabled;
        m_isQueryBackgroundJobsEnabled = isQueryBackgroundJobsEnabled;
        m_maestroEarEnabled = maestroEarEnabled;
        m_suspendSubscriptionsEnabled = suspendSubscriptionsEnabled;
        m_bridgeExtractRefreshAdminVizEnabled = bridgeExtractRefreshAdminVizEnabled;
        m_bridgeShowClientVersionEnabled = bridgeShowClientVersionEnabled;
        m_autoSuspendFlowTasksEnabled = autoSuspendFlowTasksEnabled;
        m_passwordPoliciesEnabled = passwordPoliciesEnabled;
        m_localAuthPasswordExpirationEnabled = localAuthPasswordExpirationEnabled;
        m_localAuthLoginRateLimitingEnabled = localAuthLoginRateLimitingEnabled;
        m_personalAccessTokensEnabled = personalAccessTokensEnabled;
        m_identityMigrationEnabled = identityMigrationEnabled;
        m_homePage = homePage;
        m_serverWelcomeChannel = serverWelcomeChannel;
        m_siteDefaultStartPage = siteDefaultStartPage;
        m_siteWelcomeChannel = siteWelcomeChannel;
        m_isFlowThumbnailsEnabled = flowThumbnailsEnabled;
        m_namedSharingEnabled = namedSharingEnabled;
        // Assigned out of parameter order, right after named sharing. Its argument position is
        // still the one after alternativeFederationEngineUserInterface.
        m_newShareDialogEnabled = newShareDialogEnabled;
        m_showMobileBiometricsSetting = showMobileBiometricsSetting;
        m_enableDeepLinking = enableDeepLinking;
        m_alternativeFederationEngineUserInterface = alternativeFederationEngineUserInterface;
        m_extractMoveToTheWeb = extractMoveToTheWeb;
        m_recycleBinEnabled = recycleBinEnabled;
        m_signInNoteEnabled = signInNoteEnabled;
        m_dirtyViewSharingEnabled = dirtyViewSharingEnabled;
        m_namedSharingUsingMessageBusEnabled = namedSharingUsingMessageBusEnabled;
        m_accessibleCommentingPaneEnabled = accessibleCommentingPaneEnabled;
        m_userVisibilityEnabled = userVisibilityEnabled;
        m_requestAccessEnabled = requestAccessEnabled;
        m_jobManagement194UIEnabled = jobManagement194UIEnabled;
        m_semanticsServiceDataRoleConnections = semanticsServiceDataRoleConnections;
        m_enableRunNow = enableRunNow;
        m_maestroFlowEditingServerV1 = maestroFlowEditingServerV1;
        m_modifiedByUserEnabled = modifiedByUserEnabled;
        // The plural parameter name maps to the singular field; both refer to the same single
        // flag.
        m_metricsContentTypeSiteSetting = metricsContentTypeSiteSettings;
        m_bridgeServerSideRefresh = bridgeServerSideRefresh;
        m_lockingSubProjectsEnabled = lockingSubProjectsEnabled;
        m_siteQuotaEnabled = siteQuotaEnabled;
        m_dataRolesEditValueSynonyms = dataRolesEditValueSynonyms;
        m_walkmeonvpcdemodepot = walkmeonvpcdemodepot;
        m_extSvcSiteLevelSettings = extSvcSiteLevelSettings;
        m_startersChannel = startersChannel;
        m_publishedConnectionEditorEnabled = publishedConnectionEditorEnabled;
        m_mergeDedupeDatabasesEnabled = mergeDedupeDatabasesEnabled;
        m_licenseUponLoginEnabled = licenseUponLoginEnabled;
        m_refactorProjectEnabled = refactorProjectEnabled;
        m_publishedConnectionContentManagementEnabled = publishedConnectionContentManagementEnabled;
        m_uploadWorkbookFromWeb = uploadWorkbookFromWeb;
        m_serverOverviewAdminViewEnabled = serverOverviewAdminViewEnabled;
        m_staleContentAdminViewEnabled = staleContentAdminViewEnabled;
        m_siteTimeZoneEnabled = siteTimeZoneEnabled;
        m_grantPermissionsWhileSharingEnabled = grantPermissionsWhileSharingEnabled;
        m_sharedWithMeBasicEnabled = sharedWithMeBasicEnabled;
        m_hideSharedContentEnabled = hideSharedContentEnabled;
        m_sharedWithMeForCustomViewEnabled = sharedWithMeForCustomViewEnabled;
        m_groupSharingEnabled = groupSharingEnabled;
        m_selfServiceSchedulesForRefreshEnabled = selfServiceSchedulesForRefreshEnabled;
        m_workbookAccelerationUIEnabled = workbookAccelerationUIEnabled;
        m_staleContentExtensionEnabled = staleContentExtensionEnabled;
        m_flowDraftsEnabled = flowDraftsEnabled;
        m_collectionsEnabled = collectionsEnabled;
        m_extractRefreshPause = extractRefreshPause;
        m_askDataUsageDashboardEnabled = askDataUsageDashboardEnabled;
        m_askDataPerformanceDashboardEnabled = askDataPerformanceDashboardEnabled;
        m_askDataLensFavoritingEnabled = askDataLensFavoritingEnabled;
        m_personalSpaceEnabled = personalSpaceEnabled;
        m_useCollectionsFavorites = useCollectionsFavorites;
        m_isCRASSForDbsAndTablesEnabled = isCRASSForDbsAndTablesEnabled;
        m_nlpViewerEnablement = nlpViewerEnablement;
        m_shareCollectionsEnabled = shareCollectionsEnabled;
        m_namedSharingLinkExpirationEnabled = namedSharingLinkExpirationEnabled;
        m_sharedWithMeCollectionsEnabled = sharedWithMeCollectionsEnabled;
        m_dqwAuditVizEnabled = dqwAuditVizEnabled;
        m_editPublishedDataSourceEnabled = editPublishedDataSourceEnabled;
        m_writableFieldDescriptionsEnabled = writableFieldDescriptionsEnabled;
        // Placed here to match its late parameter position, after
        // writableFieldDescriptionsEnabled, rather than beside the nlp viewer flag.
        m_nlFeedbackToCurator = nlFeedbackToCurator;
        m_webAuthoringAutoSaveEnabled = webAuthoringAutoSaveEnabled;
        m_collectionsGAEnabled = collectionsGAEnabled;
        m_sharingInAppNotificationsEnabled = sharingInAppNotificationsEnabled;
        m_killMobileAuthoring = killMobileAuthoring;
        m_searchV2 = searchV2;
        m_siteLevelOAuthClient = siteLevelOAuthClient;
        m_collectionsPermissionsEnabled = collectionsPermissionsEnabled;
        m_isExternalAssetsWithCRASSEnabled = isExternalAssetsWithCRASSEnabled;
        m_isConnectToWithCRASSEnabled = isConnectToWithCRASSEnabled;
        m_markupEditingEnabled = markupEditingEnabled;
        m_onPremiseGovernanceEnabled = onPremiseGovernanceEnabled;
        m_bridgeServerTriggeredClientSideRefreshForFileBasedDatasourceEnabled = bridgeServerTriggeredClientSideRefreshForFileBasedDatasourceEnabled;
        m_publishingSalesforceBundles = publishingSalesforceBundles;
        m_analyticsExtensionsNamedConnections = analyticsExtensionsNamedConnections;
        m_hideServerAdminsFromUsersPage = hideServerAdminsFromUsersPage;
        m_linkedTaskSchedulingEnabled = linkedTaskSchedulingEnabled;
        m_queryPipelineDataFreshnessUISupported = queryPipelineDataFreshnessUISupported;
        m_dqwSubscriptionEmails = dqwSubscriptionEmails;
        m_sharingEmailNotificationsEnabled = sharingEmailNotificationsEnabled;
        m_explainDataSiteControl = explainDataSiteControl;
        m_removeUsernamesFromCVURLEnabled = removeUsernamesFromCVURLEnabled;
        m_userNotificationSlackChannel = userNotificationSlackChannel;
        m_vizToolbarRedesignEnabled = vizToolbarRedesignEnabled;
        m_authenticationFilterOnUsersPage = authenticationFilterOnUsersPage;
        m_explainDataPermission = explainDataPermission;
        m_assetAnchorServiceEnabled = assetAnchorServiceEnabled;
        m_fieldDescriptionInheritanceLineageEnabled = fieldDescriptionInheritanceLineageEnabled;
        m_vconnRevisionHistory = vconnRevisionHistory;
        m_flowsInRecentsEnabled = flowsInRecentsEnabled;
        m_catalogCountsForCRASSEnabled = catalogCountsForCRASSEnabled;
        m_isFlowsFromCatalogEnabled = isFlowsFromCatalogEnabled;
        m_salesforceBundlesWave2Enabled = salesforceBundlesWave2Enabled;
        m_flowOutputSubscriptionsV1Enabled = flowOutputSubscriptionsV1Enabled;
        m_accelerationSiteAdminUIEnabled = accelerationSiteAdminUIEnabled;
        m_databasesInProjectsEnabled = databasesInProjectsEnabled;
        m_flowParametersEnabled = flowParametersEnabled;
        m_flowParametersSP2Enabled = flowParametersSP2Enabled;
        m_adminInsightsPublishFrequencyEnabled = adminInsightsPublishFrequencyEnabled;
        m_incompleteCustomSqlEnabled = incompleteCustomSqlEnabled;
        m_reorderCollections = reorderCollections;
        // Assigned after m_reorderCollections, although its parameter arrives earlier, just after
        // the wave-2 bundles parameter.
        m_salesforceBundlesUIImprovements = salesforceBundlesUIImprovements;
        m_askDataLensesInCatalog = askDataLensesInCatalog;
        m_connectedApplicationsSettingsTabEnabled = connectedApplicationsSettingsTabEnabled;
        m_locationNameSortEnabled = locationNameSortEnabled;
        m_databasesInProjectsPostMVPEnabled = databasesInProjectsPostMVPEnabled;
        // The final assignment; after it returns, no method in the class writes any field.
        m_hyperDisallowTdePublishingEnabled = hyperDisallowTdePublishingEnabled;
    }

    /**
     * Getters return the stored values with no computation unless stated otherwise. Jackson turns
     * each is-prefixed boolean getter into a property, so this one emits
     * runtimeVizHeaderRefactorEnabled.
     */
    public boolean isRuntimeVizHeaderRefactorEnabled() {
        return m_runtimeVizHeaderRefactorEnabled;
    }

    public boolean isDataSyncRefreshNowEnabled() {
        return m_dataSyncRefreshNowEnabled;
    }

    /**
     * The key comes from this method's name, not from m_ha2, and its capital run is subject to
     * Jackson's lowercasing rules.
     */
    public boolean isHA2Enabled() {
        return m_ha2;
    }

    public boolean isHA2FilestoreEnabled() {
        return m_ha2filestore;
    }

    public boolean isLowDiskSpaceEnabled() {
        return m_lowDiskSpace;
    }

    public boolean isDesktopReportingEnabled() {
        return m_desktopReporting;
    }

    public boolean isIbaReportingEnabled() {
        return m_ibaReporting;
    }

    public boolean isRenameViewsEnabled() {
        return m_renameViews;
    }

    public boolean isAddSupportUserEnabled() {
        return m_addSupportUser;
    }

    public boolean isPasswordResetEnabled() {
        return m_passwordReset;
    }

    public boolean isMessageBusEnabled() {
        return m_messageBusEnabled;
    }

    /**
     * No Enabled suffix here, so the key is commentingMentionsUsingMessageBus. The message-bus
     * flag is not consulted.
     */
    public boolean isCommentingMentionsUsingMessageBus() {
        return m_commentingMentionsUsingMessageBus;
    }

    /**
     * Shares its name with the constructor parameter, not with the field, and yields the key
     * monolithGrpcAccessEnabled.
     */
    public boolean isMonolithGrpcAccessEnabled() {
        return m_monolithGrpcAccessEnabled;
    }

    public boolean isBridgeLiveDirectAssignEnabled() {
        return m_bridgeLiveDirectAssign;
    }

    /**
     * No field or constructor parameter backs this getter. Clients always receive true for this
     * key, and changing that means editing this method, because no caller input reaches it.
     */
    public boolean isBridgeLiveQueryPoolingEnabled() {
        // Always enabled
        return true;
    }

    public boolean isSelfServiceSchedulesEnabled() {
        return m_selfServiceSchedulesEnabled;
    }

    public boolean isUserTimeZoneEnabled() {
        return m_userTimeZoneEnabled;
    }

    public boolean isAdminSelfServiceSchedulesEnabled() {
        return m_isAdminSelfServiceSchedulesEnabled;
    }

    public boolean isJobManagementEnabled() {
        return m_isJobManagementEnabled;
    }

    public boolean isWorkbooksEmptyStateGuideEnabled() {
        return m_workbooksEmptyStateGuideEnabled;
    }

    public boolean isDatasourcesEmptyStateGuideEnabled() {
        return m_datasourcesEmptyStateGuideEnabled;
    }

    public boolean isProjectsEmptyStateGuideEnabled() {
        return m_projectsEmptyStateGuideEnabled;
    }

    public boolean isViewsEmptyStateGuideEnabled() {
        return m_viewsEmptyStateGuideEnabled;
    }

    public boolean isWhatIsNewMenuOptionEnabled() {
        return m_whatIsNewMenuOptionEnabled;
    }

    public boolean isHyperOnServerEnabled() {
        return m_hyperOnServerEnabled;
    }

    /**
     * Like the query-pooling getter, it has no backing field and its value cannot be set through
     * the constructor.
     */
    public boolean isTableauServicesManagerEnabled() {
        // Always enabled
        return true;
    }

    /**
     * Gate for the data-points getter and the two metrics authoring getters. Turning it off turns
     * off three other reported flags at once, while leaving the other metrics flags unchanged.
     */
    public boolean isMetricsProxyEnabled() {
        return m_metricsProxyEnabled;
    }

    /**
     * Has no field of its own and mirrors isMetricsProxyEnabled, so the output carries two keys,
     * metricsProxyEnabled and metricsDataPointsEnabled, that always hold the same value.
     */
    public boolean isMetricsDataPointsEnabled() {
        return isMetricsProxyEnabled();
    }

    public boolean isMetricsSpaceEnabled() { return m_metricsSpaceEnabled; }

    public boolean isMetricsDataQualityWarningsEnabled() { return m_metricsDataQualityWarningsEnabled; }

    public boolean isMetricsDataCatalogEnabled() { return m_metricsDataCatalogEnabled; }

    /**
     * Returns the field directly. It is not ANDed with authoring or proxy, unlike the authoring
     * getter further down.
     */
    public boolean isMetricsAuthoringConnectedMetricsEnabled() {
        return m_metricsAuthoringConnectedMetricsEnabled;
    }

    public boolean isMetricsAutoUpdateEnabled() {
        return m_metricsAutoUpdateEnabled;
    }

    /**
     * The result is true only when both the proxy and authoring fields are true. With proxy=false
     * and authoring=true, it returns false; with proxy=true and authoring=true, it returns true.
     */
    public boolean isMetricsAuthoringEnabled() {
        return isMetricsProxyEnabled() && m_metricsAuthoringEnabled;
    }

    /**
     * Builds on isMetricsAuthoringEnabled, so three fields must be true. With proxy=true,
     * authoring=false and path=true, the inner call returns false and this returns false, even
     * though the path field itself is true.
     */
    public boolean isMetricsAuthoringPathEnabled() {
        return isMetricsAuthoringEnabled() && m_metricsAuthoringPathEnabled;
    }

    public boolean isMetricsEmbeddingEnabled() { return m_metricsEmbeddingEnabled; }

    public boolean isMetricsReferenceLineEnabled() {
        return m_metricsReferenceLineEnabled;
    }

    public boolean isMetricsColorIndicatorsEnabled() { return m_metricsColorIndicatorsEnabled; }

    public boolean isMetricsHistoricalComparisonsEnabled() {
        return m_metricsHistoricalComparisonsEnabled;
    }

    public boolean isMetricsDateWindowEnabled() { return m_metricsDateWindowEnabled; }

    public boolean isMetricsEditingEnabled() { return m_metricsEditingEnabled; }

    public boolean isMaestroServerV1Enabled() {
        return m_maestroServerV1Enabled;
    }

    public boolean isMixedGroupsAndUsersEnabled() {
        return m_mixedGroupsAndUsersEnabled;
    }

    /**
     * The leading OA capitals go through Jackson's mangling, so the emitted key may differ in case
     * from a simple lowercased first letter.
     */
    public boolean isOAuthEnabled() {
        return m_oauthEnabled;
    }

    public boolean isScimApiTokenEnabled() {
        return m_scimApiTokenEnabled;
    }

    /**
     * Jackson strips the is prefix, which gives the key queryBackgroundJobsEnabled.
     */
    public boolean isQueryBackgroundJobsEnabled() {
        return m_isQueryBackgroundJobsEnabled;
    }

    public boolean isSuspendSubscriptionsEnabled() { return m_suspendSubscriptionsEnabled; }

    public boolean isMaestroEarEnabled() {
        return m_maestroEarEnabled;
    }

    public boolean isBridgeExtractRefreshAdminVizEnabled() { return m_bridgeExtractRefreshAdminVizEnabled; }

    public boolean isBridgeShowClientVersionEnabled() { return m_bridgeShowClientVersionEnabled; }

    public boolean isAutoSuspendFlowTasksEnabled() {
        return m_autoSuspendFlowTasksEnabled;
    }

    /**
     * The value is independent of the expiration and rate-limiting getters that follow; none
     * checks this one.
     */
    public boolean isPasswordPoliciesEnabled() { return m_passwordPoliciesEnabled; }

    public boolean isLocalAuthPasswordExpirationEnabled() { return m_localAuthPasswordExpirationEnabled; }

    public boolean isLocalAuthLoginRateLimitingEnabled() { return m_localAuthLoginRateLimitingEnabled; }

    public boolean isPersonalAccessTokensEnabled() { return m_personalAccessTokensEnabled; }

    public boolean isIdentityMigrationEnabled() { return m_identityMigrationEnabled; }

    /**
     * Adds Enabled to the bare field name, so the key is homePageEnabled.
     */
    public boolean isHomePageEnabled() { return m_homePage; }

    public boolean isServerWelcomeChannelEnabled() { return m_serverWelcomeChannel; }

    public boolean isSiteDefaultStartPageEnabled() { return m_siteDefaultStartPage; }

    public boolean isSiteWelcomeChannelEnabled() { return m_siteWelcomeChannel; }

    public boolean isFlowThumbnailsEnabled() {
        return m_isFlowThumbnailsEnabled;
    }

    public boolean isNamedSharingEnabled() {
        return m_namedSharingEnabled;
    }

    public boolean isNewShareDialogEnabled() {
        return m_newShareDialogEnabled;
    }

    /**
     * No Enabled suffix, so the key is showMobileBiometricsSetting.
     */
    public boolean isShowMobileBiometricsSetting() {
        return m_showMobileBiometricsSetting;
    }

    /**
     * The key is enableDeepLinking.
     */
    public boolean isEnableDeepLinking() { return m_enableDeepLinking; }

    public boolean isAlternativeFederationEngineUserInterface() {
        return m_alternativeFederationEngineUserInterface;
    }

    public boolean isExtractMoveToTheWebEnabled() { return m_extractMoveToTheWeb; }

    public boolean isRecycleBinEnabled() { return m_recycleBinEnabled; }

    public boolean isSignInNoteEnabled() { return m_signInNoteEnabled; }

    public boolean isDirtyViewSharingEnabled() {
        return m_dirtyViewSharingEnabled;
    }

    public boolean isNamedSharingUsingMessageBusEnabled() {
        return m_namedSharingUsingMessageBusEnabled;
    }

    public boolean isAccessibleCommentingPaneEnabled() {
        return m_accessibleCommentingPaneEnabled;
    }

    public boolean isUserVisibilityEnabled() {
        return m_userVisibilityEnabled;
    }

    public boolean isRequestAccessEnabled() {
        return m_requestAccessEnabled;
    }

    public boolean isJobManagement194UIEnabled() {
        return m_jobManagement194UIEnabled;
    }

    public boolean isSemanticsServiceDataRoleConnectionsEnabled() {
        return m_semanticsServiceDataRoleConnections;
    }

    /**
     * The key is enableRunNowEnabled, with both Enable and Enabled.
     */
    public boolean isEnableRunNowEnabled() { return m_enableRunNow; }

    public boolean isModifiedByUserEnabled() { return m_modifiedByUserEnabled; }

    /**
     * The explicit name overrides the default key maestroFlowEditingServerV1Enabled. Clients read
     * MaestroFlowEditingServerV1, capitalized and without the suffix.
     */
    @JsonProperty("MaestroFlowEditingServerV1")
    public boolean isMaestroFlowEditingServerV1Enabled() { return m_maestroFlowEditingServerV1; }

    public boolean isMetricsContentTypeSiteSettingEnabled() { return m_metricsContentTypeSiteSetting; }

    /**
     * No Enabled suffix, so the key is bridgeServerSideRefresh.
     */
    public boolean isBridgeServerSideRefresh() {
        return m_bridgeServerSideRefresh;
    }

    public boolean isLockingSubProjectsEnabled() {
        return m_lockingSubProjectsEnabled;
    }

    public boolean isSiteQuotaEnabled() { return m_siteQuotaEnabled; }

    public boolean isDataRolesEditValueSynonymsEnabled() {
        return m_dataRolesEditValueSynonyms;
    }

    /**
     * The recased getter name, not the lowercase field name, determines the emitted key.
     */
    public boolean isWalkMeOnVpcDemoDepotEnabled() { return m_walkmeonvpcdemodepot; }

    public boolean isExtSvcSiteLevelSettingsEnabled() { return m_extSvcSiteLevelSettings; }

    public boolean isStartersChannelEnabled() {
        return m_startersChannel;
    }

    public boolean isPublishedConnectionEditorEnabled() {
        return m_publishedConnectionEditorEnabled;
    }

    public boolean isPublishedConnectionContentManagementEnabled() {
        return m_publishedConnectionContentManagementEnabled;
    }

    public boolean isMergeDedupeDatabasesEnabled() {
        return m_mergeDedupeDatabasesEnabled;
    }

    public boolean isLicenseUponLoginEnabled() {
        return m_licenseUponLoginEnabled;
    }

    public boolean isRefactorProjectEnabled() { return m_refactorProjectEnabled; }

    public boolean isUploadWorkbookFromWebEnabled() {
        return m_uploadWorkbookFromWeb;
    }

    public boolean isServerOverviewAdminViewEnabled() {
        return m_serverOverviewAdminViewEnabled;
    }

    public boolean isStaleContentAdminViewEnabled() {
        return m_staleContentAdminViewEnabled;
    }

    public boolean isSiteTimeZoneEnabled() {
        return m_siteTimeZoneEnabled;
    }

    public boolean isGrantPermissionsWhileSharingEnabled() {
        return m_grantPermissionsWhileSharingEnabled;
    }

    public boolean isSharedWithMeBasicEnabled() {
        return m_sharedWithMeBasicEnabled;
    }

    public boolean isHideSharedContentEnabled() {
        return m_hideSharedContentEnabled;
    }

    public boolean isSharedWithMeForCustomViewEnabled() {
        return m_sharedWithMeForCustomViewEnabled;
    }

    public boolean isGroupSharingEnabled() {
        return m_groupSharingEnabled;
    }

    public boolean isSelfServiceSchedulesForRefreshEnabled() { return m_selfServiceSchedulesForRefreshEnabled; }

    public boolean isWorkbookAccelerationUIEnabled() { return m_workbookAccelerationUIEnabled; };

    public boolean isStaleContentExtensionEnabled() { return m_staleContentExtensionEnabled; }

    public boolean isFlowDraftsEnabled() { return m_flowDraftsEnabled; }

    /**
     * The base collections flag; the other collections getters return their own fields and do not
     * consult this one.
     */
    public boolean isCollectionsEnabled() { return m_collectionsEnabled; }

    /**
     * No Enabled suffix, so the key is useCollectionsFavorites.
     */
    public boolean isUseCollectionsFavorites() { return m_useCollectionsFavorites; }

    public boolean isCollectionsGAEnabled() { return m_collectionsGAEnabled; }

    public boolean isCollectionsPermissionsEnabled() { return m_collectionsPermissionsEnabled; }

    public boolean isExtractRefreshPauseEnabled() { return m_extractRefreshPause; }

    public boolean isAskDataUsageDashboardEnabled() { return m_askDataUsageDashboardEnabled; }

    public boolean isAskDataPerformanceDashboardEnabled() { return m_askDataPerformanceDashboardEnabled; }

    public boolean isAskDataLensFavoritingEnabled() { return m_askDataLensFavoritingEnabled; }

    public boolean isPersonalSpaceEnabled() { return this.m_personalSpaceEnabled; }

    /**
     * Starts with a capital run, so the key depends on Jackson's naming settings.
     */
    public boolean isCRASSForDbsAndTablesEnabled() {return m_isCRASSForDbsAndTablesEnabled;}

    public boolean isExternalAssetsWithCRASSEnabled() {
        return m_isExternalAssetsWithCRASSEnabled;
    }

    public boolean isFlowsFromCatalogEnabled() {
        return m_isFlowsFromCatalogEnabled;
    }

    public boolean isConnectToWithCRASSEnabled() {
        return m_isConnectToWithCRASSEnabled;
    }

    /**
     * The leading NLP capitals are lowercased by Jackson according to the mapper's naming
     * settings.
     */
    public boolean isNLPViewerEnablementEnabled() { return m_nlpViewerEnablement; }

    public boolean isNlFeedbackToCuratorEnabled() {return m_nlFeedbackToCurator;}

    public boolean isShareCollectionsEnabled() { return m_shareCollectionsEnabled; }

    public boolean isNamedSharingLinkExpirationEnabled() { return m_namedSharingLinkExpirationEnabled; }

    public boolean isSharedWithMeCollectionsEnabled() {
        return m_sharedWithMeCollectionsEnabled;
    }

    /**
     * DQW capitals lead the name, so the key depends on Jackson's lowercasing rules.
     */
    public boolean isDQWAuditVizEnabled() {
        return m_dqwAuditVizEnabled;
    }

    public boolean isEditPublishedDataSourceEnabled() {
        return m_editPublishedDataSourceEnabled;
    }

    public boolean isWritableFieldDescriptionsEnabled() { return m_writableFieldDescriptionsEnabled; }

    public boolean isWebAuthoringAutoSaveEnabled() {
        return m_webAuthoringAutoSaveEnabled;
    }

    public boolean isSharingInAppNotificationsEnabled() { return m_sharingInAppNotificationsEnabled; }

    /**
     * Returns the stored value unchanged, with no negation; the key is killMobileAuthoring.
     */
    public boolean isKillMobileAuthoring() {
        return m_killMobileAuthoring;
    }

    /**
     * No Enabled suffix, so the key is searchV2.
     */
    public boolean isSearchV2() {
        return m_searchV2;
    }

    /**
     * No Enabled suffix, so the key is siteLevelOAuthClient.
     */
    public boolean isSiteLevelOAuthClient() {
        return m_siteLevelOAuthClient;
    }

    public boolean isMarkupEditingEnabled() {
        return m_markupEditingEnabled;
    }

    public boolean isOnPremiseGovernanceEnabled() {
        return m_onPremiseGovernanceEnabled;
    }

    public boolean isBridgeServerTriggeredClientSideRefreshForFileBasedDatasourceEnabled() {
        return m_bridgeServerTriggeredClientSideRefreshForFileBasedDatasourceEnabled;
    }

    public boolean isPublishingSalesforceBundlesEnabled() {
        return m_publishingSalesforceBundles;
    }

    public boolean isSalesforceBundlesWave2Enabled() {
        return m_salesforceBundlesWave2Enabled;
    }

    /**
     * No Enabled suffix, so the key matches the field name.
     */
    public boolean isSalesforceBundlesUIImprovements() {
        return m_salesforceBundlesUIImprovements;
    }

    /**
     * No Enabled suffix, so the key is analyticsExtensionsNamedConnections.
     */
    public boolean isAnalyticsExtensionsNamedConnections() {
        return m_analyticsExtensionsNamedConnections;
    }

    public boolean isHideServerAdminsFromUsersPageEnabled() {
        return m_hideServerAdminsFromUsersPage;
    }

    /**
     * The explicit name replaces the default key linkedTaskSchedulingEnabled with its capitalized
     * form LinkedTaskSchedulingEnabled.
     */
    @JsonProperty("LinkedTaskSchedulingEnabled")
    public boolean isLinkedTaskSchedulingEnabled() { return m_linkedTaskSchedulingEnabled; }

    public boolean isQueryPipelineDataFreshnessUISupported() { return m_queryPipelineDataFreshnessUISupported; }

    /**
     * The DQW capital run is subject to Jackson's lowercasing rules.
     */
    public boolean isDQWSubscriptionEmailsEnabled() {
        return m_dqwSubscriptionEmails;
    }

    public boolean isSharingEmailNotificationsEnabled() {
        return m_sharingEmailNotificationsEnabled;
    }

    /**
     * No Enabled suffix, so the key is explainDataSiteControl.
     */
    public boolean isExplainDataSiteControl() { return m_explainDataSiteControl; }

    /**
     * CVURL sits mid-name, where Jackson does not recase it; only the leading Remove becomes
     * lowercase.
     */
    public boolean isRemoveUsernamesFromCVURLEnabled() { return m_removeUsernamesFromCVURLEnabled; }

    /**
     * No Enabled suffix, so the key matches the field name.
     */
    public boolean isUserNotificationSlackChannel() { return m_userNotificationSlackChannel; }

    public boolean isVizToolbarRedesignEnabled() { return m_vizToolbarRedesignEnabled; }

    public boolean isAuthenticationFilterOnUsersPageEnabled() {
        return m_authenticationFilterOnUsersPage;
    }

    public boolean isExplainDataPermissionEnabled() {
        return m_explainDataPermission;
    }

    public boolean isAssetAnchorServiceEnabled() {
        return m_assetAnchorServiceEnabled;
    }

    public boolean isFieldDescriptionInheritanceLineageEnabled() { return m_fieldDescriptionInheritanceLineageEnabled; }

    public boolean isVconnRevisionHistoryEnabled() {
        return m_vconnRevisionHistory;
    }

    public boolean isFlowsInRecentsEnabled() {
        return m_flowsInRecentsEnabled;
    }

    public boolean isCatalogCountsForCRASSEnabled() {
        return m_catalogCountsForCRASSEnabled;
    }

    public boolean isFlowOutputSubscriptionsV1Enabled() { return m_flowOutputSubscriptionsV1Enabled; }

    public boolean isAccelerationSiteAdminUIEnabled() { return m_accelerationSiteAdminUIEnabled; };

    public boolean isDatabasesInProjectsEnabled() { return m_databasesInProjectsEnabled; };

    /**
     * The explicit name gives the key FlowParametersEnabled, capitalized, instead of the default
     * flowParametersEnabled.
     */
    @JsonProperty("FlowParametersEnabled")
    public boolean isFlowParametersEnabled() { return m_flowParametersEnabled; };

    /**
     * The explicit name gives the key FlowParametersSP2Enabled. It does not require
     * isFlowParametersEnabled to be true.
     */
    @JsonProperty("FlowParametersSP2Enabled")
    public boolean isFlowParametersSP2Enabled() { return m_flowParametersSP2Enabled; };

    public boolean isAdminInsightsPublishFrequencyEnabled() { return m_adminInsightsPublishFrequencyEnabled; }

    public boolean isIncompleteCustomSqlEnabled() {
        return m_incompleteCustomSqlEnabled;
    }
    
    public boolean isReorderCollectionsEnabled() { return m_reorderCollections; }

    public boolean isAskDataLensesInCatalogEnabled() { return m_askDataLensesInCatalog; }

    public boolean isConnectedApplicationsSettingsTabEnabled() {return m_connectedApplicationsSettingsTabEnabled;}

    public boolean isLocationNameSortEnabled() {return m_locationNameSortEnabled;}

    /**
     * Independent of isDatabasesInProjectsEnabled; it returns its own field only.
     */
    public boolean isDatabasesInProjectsPostMVPEnabled() { return m_databasesInProjectsPostMVPEnabled; }

    /**
     * The last getter, paired with the last field and constructor parameter; the key is
     * hyperDisallowTdePublishingEnabled.
     */
    public boolean isHyperDisallowTdePublishingEnabled() { return m_hyperDisallowTdePublishingEnabled; }
}

/*
 * Builds the set of on/off switches sent to the web client for one signed-in user on one site.
 * Each switch is read from one of several sources: raw keys in the app config, named flags checked
 * through FeatureFlags against that config, site- or server-scoped activation checks, per-site or
 * per-user flag checks, and a few domain services such as licensing, bridge, admin and
 * authentication settings. createFeatureFlagsViewModel collects all of them into local booleans,
 * combines some with && or ||, and passes them in a fixed order to the FeatureFlagsViewModel
 * constructor. The service holds only its injected dependencies and keeps no per-request state, so
 * each call re-queries every source.
 */
package com.elverel.api.shared.impl;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.api.webclient.viewmodels.FeatureFlagsViewModel;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.online.remoteagents.IBridgeFeatureConfigService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.configuration.IUserIdentityConfiguration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean, so callers receive the single container-built instance with all of
 * its collaborators already injected.
 */
@Component
public class FeatureFlagAppService
{
    /**
     * Spring supplies all eleven collaborators through this constructor; each one is kept in a
     * field of the same type and read only by createFeatureFlagsViewModel.
     */
    @Autowired
    public FeatureFlagAppService(
            IAppConfig appConfig,
            IAdminService adminService,
            IServerLicenseService serverLicenseService,
            IFeatureFlagService featureFlagService,
            IGlobalSettingService globalSettingService,
            IAuthenticationConfigurationService authenticationConfigService,
            IUserIdentityConfiguration userIdentityConfiguration,
            IOnlineFeatureService onlineFeatureService,
            IBridgeFeatureConfigService bridgeFeatureConfigService,
            IPublishedConnectionService publishedConnectionService,
            IFeatureActivationService featureActivationService)
    {
        // The constructor only stores references and checks none of them for null, so a missing
        // dependency shows up later as a NullPointerException inside createFeatureFlagsViewModel,
        // not here.
        m_app = appConfig;
        m_adminService = adminService;
        m_serverLicenseService = serverLicenseService;
        m_featureFlagService = featureFlagService;
        m_globalSettingService = globalSettingService;
        m_authenticationConfigService = authenticationConfigService;
        m_userIdentityConfiguration = userIdentityConfiguration;
        m_onlineFeatureService = onlineFeatureService;
        m_bridgeFeatureConfigService = bridgeFeatureConfigService;
        m_publishedConnectionService = publishedConnectionService;
        m_featureActivationService = featureActivationService;
    }

    /**
     * Returns a fresh view model for this user and site. Both user and userSite must be non-null:
     * the first three statements dereference them, so a null throws before any service is queried.
     * The boolean parameter feeds only the support-user switch.
     */
    public FeatureFlagsViewModel createFeatureFlagsViewModel(
            boolean isOnlineEnvironment,
            IAuthenticatedUser user,
            ISite userSite)
    {
        // The site and user luids are read once and reused as the scope argument for most site-
        // and user-level checks below.
        String userSiteLuid = userSite.getLuid();
        IUser internalUser = user.getUser();
        String userLuid = internalUser.getLuid();

        // Server-wide cataloging is the outer gate for the catalog and CRASS switches that follow.
        // When it is false, && short-circuits and their activation checks are never called.
        boolean isCatalogingEnabledOnServer = m_adminService.isCatalogingEnabledOnServer();
        // This activation check is made only when cataloging is on. Example: cataloging false
        // gives false, and FlowsFromCatalog is not queried at all.
        boolean isFlowsFromCatalogEnabledOnServer = isCatalogingEnabledOnServer && m_featureActivationService.isFeatureActive("FlowsFromCatalog", userSite.getLuid());
        // Backend CRASS support needs cataloging plus two activation checks, both called without a
        // site argument, so this value is the same for every site. Example: cataloging true and
        // DeployCRASS false give false, and CRASSForDbsAndTables is skipped.
        boolean isCRASSForDbsAndTablesBackendEnabled = isCatalogingEnabledOnServer && m_featureActivationService.isFeatureActive("DeployCRASS") && m_featureActivationService.isFeatureActive("CRASSForDbsAndTables");
        // Catalog counts depend only on the backend value from the line above, not on the UI flag.
        // So this can be true while the combined CRASS switch below is false.
        boolean isCatalogCountsForCRASSEnabled = isCRASSForDbsAndTablesBackendEnabled && m_featureActivationService.isFeatureActive("CatalogCountsForCRASS", userSite.getLuid());

        // The CRASSForDbsAndTables feature is only enabled if both the backend and the UI flags are on.
        boolean isCRASSForDbsAndTablesUIEnabled = m_featureActivationService.isFeatureActive("CRASSForDbsAndTablesUI", userSite.getLuid());
        // Example: backend true and UI false give false. The value goes to the model unchanged,
        // and the UI flag has no other effect on it.
        boolean isCRASSForDbsAndTablesEnabled = isCRASSForDbsAndTablesBackendEnabled && isCRASSForDbsAndTablesUIEnabled;

        // Here the site activation check comes first, so it is always called. The backend value is
        // applied afterwards. The result is true only if both are true.
        boolean isExternalAssetsWithCRASSEnabled = m_featureActivationService.isFeatureActive("ExternalAssetsWithCRASS", userSite.getLuid()) && isCRASSForDbsAndTablesBackendEnabled;
        // Uses the same pattern as the previous line: a site-scoped check ANDed with the backend
        // CRASS value, and the activation call runs on every request.
        boolean isConnectToWithCRASSEnabled = m_featureActivationService.isFeatureActive("ConnectToWithCRASS", userSite.getLuid()) && isCRASSForDbsAndTablesBackendEnabled;

        // Access tokens need the raw config key and the global ENABLE_REFRESH_TOKENS setting. When
        // the config key is false, the global setting service is not called.
        boolean accessTokenEnabled =
                m_app.getBool("access_token.enable") && m_globalSettingService.getBoolean(GlobalSetting.Setting.ENABLE_REFRESH_TOKENS);

        // The client-version switch applies only where the bridge config key is on. Otherwise the
        // named flag is not checked and the result is false.
        boolean bridgeShowClientVersionEnabled =
                m_app.getBool("saas.bridge.enabled") && FeatureFlags.isFeatureFlagSet(m_app, "BridgeShowClientVersionEnabled");

        // Site-scoped search switch. It is computed here but passed near the end of the
        // constructor argument list, so its position there must match the model's parameter order.
        boolean searchV2 = m_featureActivationService.isFeatureActive("SearchV2", userSite.getLuid());

        // Virtual connection features need both the legacy server flag and the site-level enablement
        boolean legacyVconnEditorFlag = FeatureFlags.isFeatureFlagSet(m_app, "PublishedConnectionEditorEnabled");
        // Site-level virtual connection enablement is worked out from the authenticated user and
        // that user's own site id, not from userSite. The result is shared by the editor and
        // content-management switches further down.
        boolean primaryVconnFlag = m_publishedConnectionService.isVirtualConnectionsEnabledForSite(user, user.getSiteId());

        // This named flag never reaches the model on its own. It is read here and only used, ANDed
        // with the site enablement, for the content-management switch.
        boolean legacyVconnContentMgmtFlag = FeatureFlags.isFeatureFlagSet(m_app, "PublishedConnectionContentManagementEnabled");

        // From here, most switches are named server flags checked against the app config with no
        // site argument, so they read the same for every site and user.
        boolean runtimeVizHeaderRefactorEnabled = FeatureFlags.isFeatureFlagSet(m_app, "RuntimeVizHeaderRefactor");
        boolean refreshNowEnabled = m_bridgeFeatureConfigService.isRefreshNowEnabled(userSiteLuid);
        // The two HA switches read raw config keys through getBool, not through the FeatureFlags
        // helper, so they are looked up under exactly these key strings.
        boolean ha2Enabled = m_app.getBool("ha2.enabled");
        boolean ha2FilestoreEnabled = m_app.getBool("ha2.filestore.enabled");
        boolean lowDiskSpaceEnabled = FeatureFlags.isFeatureFlagSet(m_app, "LowDiskSpace");
        boolean desktopReportingEnabled = FeatureFlags.isFeatureFlagSet(m_app, "DesktopReporting");
        // The licence service gets both the site luid and the site's own identity-based-activation
        // setting, so the site object's value feeds into this result.
        boolean identityBasedActivationReportingEnabled = m_serverLicenseService.isIdentityBasedActivationReportingEnabled(userSiteLuid, userSite.isIdentityBasedActivationEnabled());
        boolean renameViewsEnabled = FeatureFlags.isFeatureFlagSet(m_app, "RenameViews");
        // The only use of isOnlineEnvironment. The named flag is checked first on every call, and
        // the switch is true only when it is set and the caller says the environment is online.
        boolean addSupportUserEnabled = FeatureFlags.isFeatureFlagSet(m_app, "AddSupportUser") && isOnlineEnvironment;
        // Password reset comes from the authentication configuration service with no site or user
        // argument.
        boolean passwordResetEnabled = m_authenticationConfigService.isPasswordResetEnabled();
        boolean messageBusEnabled = FeatureFlags.isFeatureFlagSet(m_app, "MessageBusEnabled");

        // The feature key disables the behavior, so its value is inverted here.
        boolean commentingMentionsUsingMessageBusEnabled = !m_featureActivationService.isFeatureActive("DisableCommentingMentionsUsingMessageBus");

        // Another server-level named flag. The bridge switch on the next line is likewise called
        // with no site argument.
        boolean monolithGrpcAccessEnabled = FeatureFlags.isFeatureFlagSet(m_app, "MonolithGrpcAccess");
        boolean remoteQueryAgentDirectAssignEnabled = m_bridgeFeatureConfigService.isRemoteQueryAgentDirectAssignEnabled();
        boolean selfServiceSchedulesEnabled = FeatureFlags.isFeatureFlagSet(m_app, "SelfServiceSchedules");
        boolean userTimeZoneEnabled = FeatureFlags.isFeatureFlagSet(m_app, "UserTimeZone");
        boolean adminSelfServiceSchedulesEnabled = FeatureFlags.isFeatureFlagSet(m_app, "AdminSelfServiceSchedules");
        boolean jobManagementEnabled = FeatureFlags.isFeatureFlagSet(m_app, "JobManagement");
        // The empty-state guide and what's-new switches are raw config keys read with getBool, so
        // renaming one means changing the config key itself, not a named flag.
        boolean workbooksEmptyStateGuideEnabled = m_app.getBool("workbooksEmptyStateGuideEnabled");
        boolean datasourcesEmptyStateGuideEnabled = m_app.getBool("datasourcesEmptyStateGuideEnabled");
        boolean projectsEmptyStateGuideEnabled = m_app.getBool("projectsEmptyStateGuideEnabled");
        boolean viewsEmptyStateGuideEnabled = m_app.getBool("viewsEmptyStateGuideEnabled");
        boolean whatIsNewMenuOptionEnabled = m_app.getBool("whatIsNewMenuOptionEnabled");
        boolean hyperOnServerEnabled = FeatureFlags.isFeatureFlagSet(m_app, "HyperOnServer");

        // The metrics switches in this and the next few groups are activation checks scoped to the
        // user's site, so two sites on one server can get different values.
        boolean metricsAuthoringActive = m_featureActivationService.isFeatureActive("MetricsAuthoring", userSiteLuid);
        boolean metricsAuthoringPathActive = m_featureActivationService.isFeatureActive("MetricsAuthoringPath", userSiteLuid);
        boolean metricsProxyActive = m_featureActivationService.isFeatureActive("MetricsProxy", userSiteLuid);
        boolean metricsSpaceActive = m_featureActivationService.isFeatureActive("MetricsSpace", userSiteLuid);

        boolean metricsDataQualityWarningsActive = m_featureActivationService.isFeatureActive("MetricsDataQualityWarnings", userSiteLuid);
        boolean metricsDataCatalogActive = m_featureActivationService.isFeatureActive("MetricsDataCatalog", userSiteLuid);

        boolean metricsAutoUpdateActive = m_featureActivationService.isFeatureActive("MetricsAutoUpdate", userSiteLuid);
        boolean metricsAuthoringConnectedMetricsActive = m_featureActivationService.isFeatureActive("MetricsAuthoringConnectedMetrics", userSiteLuid);
        boolean metricsEmbeddingActive = m_featureActivationService.isFeatureActive("MetricsEmbedding", userSiteLuid);

        boolean metricsReferenceLineActive = m_featureActivationService.isFeatureActive("MetricsReferenceLine", userSiteLuid);
        boolean metricsColorIndicatorsActive = m_featureActivationService.isFeatureActive("MetricsColorIndicators", userSiteLuid);

        // These three metrics switches are per-site checks on the flag service, not the activation
        // service used just above. Each key is looked up only through the service named on its
        // line.
        boolean metricsHistoricalComparisonsEnabled = m_featureFlagService.isEnabledForSite("MetricsHistoricalComparisons", userSiteLuid);
        boolean metricsDateWindowEnabled = m_featureFlagService.isEnabledForSite("MetricsDateWindow", userSiteLuid);
        boolean metricsEditingEnabled = m_featureFlagService.isEnabledForSite("MetricsEditing", userSiteLuid);
        boolean maestroServerV1Enabled = FeatureFlags.isFeatureFlagSet(m_app, "MaestroServerV1");
        boolean mixedGroupsAndUsersEnabled = FeatureFlags.isFeatureFlagSet(m_app, "MixedGroupsAndUsers");

        // The SCIM switch comes from the online feature service for this site. The last argument,
        // false, is passed as what the method name calls its default.
        boolean scimEnabled = m_onlineFeatureService.getTreatmentBooleanWithDefault("vizportal.client.scim", "", userSiteLuid, false);
        // A dotted key is passed to the FeatureFlags helper here rather than to getBool, so it is
        // resolved through the helper's lookup like the other named flags.
        boolean backgroundJobsApiEnabled = FeatureFlags.isFeatureFlagSet(m_app, "background_jobs.api.enabled");
        // Extract encryption comes from the admin service, and the bridge admin-viz switch a few
        // lines down comes from the bridge config service. Neither takes a site argument.
        boolean extractEncryptionEnabled = m_adminService.isExtractEncryptionEnabled();
        boolean suspendSubscriptionsEnabled = FeatureFlags.isFeatureFlagSet(m_app, "SuspendSubscriptions");
        boolean bridgeExtractRefreshAdminVizEnabled = m_bridgeFeatureConfigService.isBridgeExtractRefreshAdminVizEnabled();
        boolean autoSuspendFlowTasksEnabled = FeatureFlags.isFeatureFlagSet(m_app, "autoSuspendFlowTasks");
        boolean passwordPoliciesEnabled = FeatureFlags.isFeatureFlagSet(m_app, "PasswordPolicies");
        boolean localAuthPasswordExpirationEnabled = FeatureFlags.isFeatureFlagSet(m_app, "LocalAuthPasswordExpiration");
        boolean localAuthLoginRateLimitingEnabled = FeatureFlags.isFeatureFlagSet(m_app, "LocalAuthLoginRateLimiting");
        boolean personalAccessTokensEnabled = FeatureFlags.isFeatureFlagSet(m_app, "PersonalAccessTokens");
        // Not a feature switch. It reports whether a user-identity migration is running, and it
        // reaches the client through the same boolean list.
        boolean userIdentityMigrationInProgress = m_userIdentityConfiguration.isUserIdentityMigrationInProgress();
        boolean homePageEnabled = FeatureFlags.isFeatureFlagSet(m_app, "HomePage");
        boolean serverWelcomeChannelEnabled = FeatureFlags.isFeatureFlagSet(m_app, "ServerWelcomeChannel");

        boolean siteDefaultStartPageEnabled = FeatureFlags.isFeatureFlagSet(m_app, "SiteDefaultStartPage");
        boolean siteWelcomeChannelEnabled = FeatureFlags.isFeatureFlagSet(m_app, "SiteWelcomeChannel");
        boolean flowThumbnailsEnabled = FeatureFlags.isFeatureFlagSet(m_app, "FlowThumbnails");
        boolean namedSharingEnabled = FeatureFlags.isFeatureFlagSet(m_app, "NamedSharing");
        boolean showMobileBiometricsSettingEnabled = FeatureFlags.isFeatureFlagSet(m_app, "ShowMobileBiometricsSetting");
        // This switch is a raw dotted config key read with getBool. Its neighbours are named flags
        // checked through FeatureFlags.
        boolean mobileDeepLinkingOnPremEnabled = m_app.getBool("mobile.deep_linking.on_prem.enabled");
        boolean alternativeFederationEngineUserInterfaceEnabled = FeatureFlags.isFeatureFlagSet(m_app, "AlternativeFederationEngineUserInterface");
        boolean newShareDialogEnabled = FeatureFlags.isFeatureFlagSet(m_app, "NewShareDialog");
        boolean extractMoveToTheWebEnabled = FeatureFlags.isFeatureFlagSet(m_app, "ExtractMoveToTheWeb");
        boolean recycleBinEnabled = FeatureFlags.isFeatureFlagSet(m_app, "RecycleBin");
        boolean signInNoteEnabled = FeatureFlags.isFeatureFlagSet(m_app, "SignInNote");
        boolean dirtyViewSharingEnabled = FeatureFlags.isFeatureFlagSet(m_app, "DirtyViewSharing");
        boolean namedSharingUsingMessageBusEnabled = FeatureFlags.isFeatureFlagSet(m_app, "NamedSharingUsingMessageBus");
        boolean accessibleCommentingPaneEnabled = FeatureFlags.isFeatureFlagSet(m_app, "AccessibleCommentingPane");
        boolean userVisibilityEnabled = FeatureFlags.isFeatureFlagSet(m_app, "UserVisibility");
        boolean requestAccessEnabled = FeatureFlags.isFeatureFlagSet(m_app, "RequestAccess");
        boolean jobManagement194UIEnabled = FeatureFlags.isFeatureFlagSet(m_app, "JobManagement194UIEnabled");
        boolean semanticsServiceDataRoleConnectionsEnabled = FeatureFlags.isFeatureFlagSet(m_app, "SemanticsServiceDataRoleConnections");
        boolean enableRunNowEnabled = FeatureFlags.isFeatureFlagSet(m_app, "EnableRunNow");
        // This is the site-scoped activation result for MaestroFlowEditingServerV1. The
        // constructor call below also passes a separate server-level FeatureFlags check of the
        // same key, so the model gets two independent values for it.
        boolean maestroFlowEditingServerV1Active =
            m_featureActivationService.isFeatureActive("MaestroFlowEditingServerV1", userSiteLuid);
        boolean modifiedByUserEnabled = FeatureFlags.isFeatureFlagSet(m_app, "ModifiedByUserEnabled");
        boolean metricsSiteSettingActive = m_featureActivationService.isFeatureActive("MetricsSiteSetting", userSiteLuid);
        // Unlike the other bridge checks, which take no argument, this one and the file-based
        // refresh check below are scoped to the user's site luid.
        boolean bridgeServerSideRefreshEnabled = m_bridgeFeatureConfigService.isBridgeServerSideRefreshEnabled(userSiteLuid);
        boolean lockingSubProjectsEnabled = FeatureFlags.isFeatureFlagSet(m_app, "LockingSubProjects");
        boolean siteQuotaEnabled = FeatureFlags.isFeatureFlagSet(m_app, "SiteQuota");
        boolean dataRolesEditValueSynonymsEnabled = FeatureFlags.isFeatureFlagSet(m_app, "DataRolesEditValueSynonyms");
        // The next three switches are site-scoped activation checks, passed to the model in the
        // same order they are declared here.
        boolean walkMeOnVpcDemoDepotActive = m_featureActivationService.isFeatureActive("WalkMeOnVpcDemoDepot", userSiteLuid);
        boolean extSvcSiteLevelSettingsActive = m_featureActivationService.isFeatureActive("ExtSvcSiteLevelSettings", userSiteLuid);
        boolean startersChannelActive = m_featureActivationService.isFeatureActive("StartersChannel", userSiteLuid);

        // The editor is only enabled when both the legacy flag and the site-level enablement are on
        boolean vconnEditorEnabled = (legacyVconnEditorFlag && primaryVconnFlag);

        boolean mergeDedupeDatabasesEnabled = FeatureFlags.isFeatureFlagSet(m_app, "MergeDedupeDatabases");

        // License-on-login and project refactoring are site-scoped activation checks passed
        // straight to the model.
        boolean licenseUponLoginActive = m_featureActivationService.isFeatureActive("LicenseUponLogin", userSiteLuid);

        boolean refactorProjectActive = m_featureActivationService.isFeatureActive("RefactorProject", userSiteLuid);

        // Content management is only enabled when both the legacy flag and the site-level enablement are on
        boolean vconnContentManagementEnabled = (legacyVconnContentMgmtFlag && primaryVconnFlag);

        // Autosave is on if it is enabled for this user or for their site. The user-level check
        // uses the luid read from the underlying user at the top of the method.
        boolean autosaveWebAuthoringEnabled = m_featureFlagService.isEnabledForUser("WebAuthoringAutoSaveEnabled", userLuid);
        // The site check runs only when the user check was false, and it uses the authenticated
        // user's own site luid rather than userSite. Example: user false and site true give true;
        // user true skips the site call.
        autosaveWebAuthoringEnabled = autosaveWebAuthoringEnabled || m_featureFlagService.isEnabledForSite("WebAuthoringAutoSaveEnabled", user.getSiteLuid());

        // The collections gate needs both a server flag and a site activation. It is reused inside
        // three constructor arguments, and when it is false, && skips their extra activation
        // checks.
        boolean collectionsV1GaEnabled = FeatureFlags.isFeatureFlagSet(m_app, "DeployCollections") && m_featureActivationService.isFeatureActive("EnableCollectionFeatures", userSiteLuid);

        // Passed through as read, with no inversion. A set flag gives true in the model, unlike
        // the commenting-mentions value above, which is negated.
        boolean killMobileAuthoringActive = FeatureFlags.isFeatureFlagSet(m_app, "KillMobileAuthoring");

        boolean markupEditingEnabled = FeatureFlags.isFeatureFlagSet(m_app, "MarkupEditingEnabled");

        // On-premise governance comes from the licence service with no arguments, so it is the
        // same for every user and site.
        boolean hasOnPremiseGovernanceEnabled = m_serverLicenseService.hasOnPremiseGovernanceEnabled();

        boolean bridgeServerTriggeredClientSideRefreshForFileBasedDatasourceEnabled =
                m_bridgeFeatureConfigService.isBridgeServerTriggeredClientSideRefreshForFileBasedDatasourceEnabled(userSiteLuid);
        
        boolean publishingSalesforceBundlesActive = m_featureActivationService.isFeatureActive("PublishingSalesforceBundles", userSiteLuid);

        boolean namedConnectionsEnabled = m_featureActivationService.isFeatureActive("AnalyticsExtensionsNamedConnections", userSiteLuid);

        // This activation check takes no site argument, so every site on the server gets the same
        // value for it.
        boolean userInStartersOrDemoDepotEnabled = m_featureActivationService.isFeatureActive("CUS.HideServerAdminsFromUsersPage");

        boolean taskLevelSchedulingEnabled = m_featureActivationService.isFeatureActive("LinkedTaskSchedulingEnabled", userSiteLuid);

        boolean queryPipelineCachingPoliciesUISupportEnabled = FeatureFlags.isFeatureFlagSet(m_app, "QueryPipeline_CachingPoliciesUISupport");
        boolean dqwSubscriptionEmailsEnabled = FeatureFlags.isFeatureFlagSet(m_app, "DQWSubscriptionEmails");
        // The email and Slack-channel switches are activation checks without a site argument,
        // unlike the site-scoped checks on the lines between them.
        boolean emailThroughNewSendApisEnabled = m_featureActivationService.isFeatureActive("SharingEmailNotifications");
        boolean isExplainDataSiteControlEnabled = FeatureFlags.isFeatureFlagSet(m_app, "ExplainDataSiteControl");
        // The flag service is called with a null second argument, so no user or site from this
        // request is passed in for this switch.
        boolean removeUsernamesFromCVURLEnabled = m_featureFlagService.isEnabled("RemoveUsernamesFromCVURL", null);
        boolean configureSlackChannelEnabled = m_featureActivationService.isFeatureActive("UserNotificationSlackChannel");
        boolean vizToolbarRedesign = m_featureActivationService.isFeatureActive("VizToolbarRedesign", userSiteLuid);
        boolean authFilterOnUsersPageEnabled = m_featureActivationService.isFeatureActive("AuthenticationFilterOnUsersPage", userSiteLuid);
        boolean explainDataContentPermissionsEnabled = FeatureFlags.isFeatureFlagSet(m_app, "ExplainDataPermission");
        boolean assetAnchorServiceEnabled = FeatureFlags.isFeatureFlagSet(m_app, "AssetAnchorService");
        boolean fieldDescriptionInheritanceLineageEnabled = FeatureFlags.isFeatureFlagSet(m_app, "FieldDescriptionInheritanceLineage");
        boolean isVconnRevisionHistoryEnabled = FeatureFlags.isFeatureFlagSet(m_app, "VconnRevisionHistory");
        boolean flowsInVizportalRecentsEnabled = m_featureActivationService.isFeatureActive("FlowsInVizportalRecents", userSiteLuid);
        boolean salesforceBundlesWave2Enabled = m_featureActivationService.isFeatureActive("SalesforceBundlesWave2Enabled", userSiteLuid);
        boolean salesforceBundlesUIImprovementsEnabled = m_featureActivationService.isFeatureActive("SalesforceBundlesUIImprovements", userSiteLuid);
        boolean flowOutputSubscriptionsV1Enabled = m_featureActivationService.isFeatureActive("FlowOutputSubscriptionsV1Enabled", userSiteLuid);
        // This activation check takes no site argument. The databases-in-projects check on the
        // next line is scoped to the site.
        boolean accelerationSiteAdminUIEnabled = m_featureActivationService.isFeatureActive("AccelerationSiteAdminUIEnabled");
        boolean databasesInProjectsEnabled = m_featureActivationService.isFeatureActive("DatabasesInProjects", userSiteLuid);
        // The flow-parameter switches and the settings, sort and databases switches below them are
        // per-site checks on the flag service, each keyed by the user's site luid.
        boolean flowParametersEnabled = m_featureFlagService.isEnabledForSite("FlowParametersEnabled", userSiteLuid);
        boolean flowParametersSP2Enabled = m_featureFlagService.isEnabledForSite("FlowParametersSP2Enabled", userSiteLuid);
        boolean adminInsightsPublishFrequencyEnabled = m_featureActivationService.isFeatureActive("AdminInsightsPublishFrequency", userSiteLuid);
        boolean incompleteCustomSqlEnabled = m_featureActivationService.isFeatureActive("IncompleteCustomSql", userSiteLuid);
        boolean collectionReorderingEnabled = m_featureActivationService.isFeatureActive("ReorderCollections", userSiteLuid);
        boolean askDataLensesCatalogingEnabled = FeatureFlags.isFeatureFlagSet(m_app, "AskDataLensesInCatalog");
        boolean connectedApplicationsSettingsTabEnabled = m_featureFlagService.isEnabledForSite("ConnectedApplicationsSettingsTab", userSiteLuid);
        boolean locationNameSortEnabled = m_featureFlagService.isEnabledForSite("LocationNameSort", userSiteLuid);
        boolean databasesInProjectsPostMVPEnabled = m_featureFlagService.isEnabledForSite("DatabasesInProjectsPostMVP", userSiteLuid);
        // The last value computed before the model is built, and it fills the constructor's final
        // position.
        boolean disallowTDEPublishingEnabled = FeatureFlags.isFeatureFlagSet(m_app, "Hyper_DisallowTDEPublishing");

        // The model constructor takes only positional booleans, so each argument must stay in the
        // same slot as the matching parameter. Swapping two still compiles and silently mislabels
        // both switches. Arguments are evaluated left to right, and some inline ones are computed
        // only here: the three collections arguments short-circuit on collectionsV1GaEnabled, and
        // CollectionsGA is queried twice.
        FeatureFlagsViewModel flags = new FeatureFlagsViewModel(
                                                runtimeVizHeaderRefactorEnabled,
                                                refreshNowEnabled,
                                                ha2Enabled,
                                                ha2FilestoreEnabled,
                                                lowDiskSpaceEnabled,
                                                desktopReportingEnabled,
                                                identityBasedActivationReportingEnabled,
                                                renameViewsEnabled,
                                                addSupportUserEnabled,
                                                passwordResetEnabled,
                                                messageBusEnabled,
                                                commentingMentionsUsingMessageBusEnabled,
                                                monolithGrpcAccessEnabled,
                                                remoteQueryAgentDirectAssignEnabled,
                                                selfServiceSchedulesEnabled,
                                                userTimeZoneEnabled,
                                                adminSelfServiceSchedulesEnabled,
                                                jobManagementEnabled,
                                                workbooksEmptyStateGuideEnabled,
                                                datasourcesEmptyStateGuideEnabled,
                                                projectsEmptyStateGuideEnabled,
                                                viewsEmptyStateGuideEnabled,
                                                whatIsNewMenuOptionEnabled,
                                                hyperOnServerEnabled,
                                                metricsAuthoringActive,
                                                metricsAuthoringPathActive,
                                                metricsProxyActive,
                                                metricsSpaceActive,
                                                metricsDataQualityWarningsActive,
                                                metricsDataCatalogActive,
                                                metricsAutoUpdateActive,
                                                metricsAuthoringConnectedMetricsActive,
                                                metricsEmbeddingActive,
                                                metricsReferenceLineActive,
                                                metricsColorIndicatorsActive,
                                                metricsHistoricalComparisonsEnabled,
                                                metricsDateWindowEnabled,
                                                metricsEditingEnabled,
                                                maestroServerV1Enabled,
                                                mixedGroupsAndUsersEnabled,
                                                accessTokenEnabled,
                                                scimEnabled,
                                                backgroundJobsApiEnabled,
                                                extractEncryptionEnabled,
                                                suspendSubscriptionsEnabled,
                                                bridgeExtractRefreshAdminVizEnabled,
                                                bridgeShowClientVersionEnabled,
                                                autoSuspendFlowTasksEnabled,
                                                passwordPoliciesEnabled,
                                                localAuthPasswordExpirationEnabled,
                                                localAuthLoginRateLimitingEnabled,
                                                personalAccessTokensEnabled,
                                                userIdentityMigrationInProgress,
                                                homePageEnabled,
                                                serverWelcomeChannelEnabled,
                                                siteDefaultStartPageEnabled,
                                                siteWelcomeChannelEnabled,
                                                flowThumbnailsEnabled,
                                                namedSharingEnabled,
                                                showMobileBiometricsSettingEnabled,
                                                mobileDeepLinkingOnPremEnabled,
                                                alternativeFederationEngineUserInterfaceEnabled,
                                                newShareDialogEnabled,
                                                extractMoveToTheWebEnabled,
                                                recycleBinEnabled,
                                                signInNoteEnabled,
                                                dirtyViewSharingEnabled,
                                                namedSharingUsingMessageBusEnabled,
                                                accessibleCommentingPaneEnabled,
                                                userVisibilityEnabled,
                                                requestAccessEnabled,
                                                jobManagement194UIEnabled,
                                                semanticsServiceDataRoleConnectionsEnabled,
                                                enableRunNowEnabled,
                                                maestroFlowEditingServerV1Active,
                                                modifiedByUserEnabled,
                                                metricsSiteSettingActive,
                                                bridgeServerSideRefreshEnabled,
                                                lockingSubProjectsEnabled,
                                                siteQuotaEnabled,
                                                dataRolesEditValueSynonymsEnabled,
                                                walkMeOnVpcDemoDepotActive,
                                                extSvcSiteLevelSettingsActive,
                                                startersChannelActive,
                                                vconnEditorEnabled,
                                                mergeDedupeDatabasesEnabled,
                                                licenseUponLoginActive,
                                                refactorProjectActive,
                                                vconnContentManagementEnabled,
                                                m_featureActivationService.isFeatureActive("UploadWorkbookFromWeb", userSiteLuid),
                                                FeatureFlags.isFeatureFlagSet(m_app, "ServerOverviewAdminView"),
                                                m_featureActivationService.isFeatureActive("StaleContentAdminView", userSiteLuid),
                                                FeatureFlags.isFeatureFlagSet(m_app, "Hyper_TimeZoneOverride"),
                                                FeatureFlags.isFeatureFlagSet(m_app, "GrantPermissionsWhileSharing"),
                                                FeatureFlags.isFeatureFlagSet(m_app, "SharedWithMeBasic"),
                                                FeatureFlags.isFeatureFlagSet(m_app, "HideSharedContent"),
                                                FeatureFlags.isFeatureFlagSet(m_app, "SharedWithMeForCustomView"),
                                                FeatureFlags.isFeatureFlagSet(m_app, "GroupSharing"),
                                                m_featureActivationService.isFeatureActive("SelfServiceSchedulesForRefresh", userSiteLuid),
                                                FeatureFlags.isFeatureFlagSet(m_app, "WorkbookAccelerationUIEnabled"),
                                                m_featureActivationService.isFeatureActive("StaleContentExtension", userSiteLuid),
                                                FeatureFlags.isFeatureFlagSet(m_app, "MaestroFlowEditingServerV1"),
                                                collectionsV1GaEnabled,
                                                FeatureFlags.isFeatureFlagSet(m_app, "ExtractRefreshPause"),
                                                FeatureFlags.isFeatureFlagSet(m_app, "NLAskDataUsageDashboard"),
                                                FeatureFlags.isFeatureFlagSet(m_app, "NLAskDataPerformanceDashboard"),
                                                FeatureFlags.isFeatureFlagSet(m_app, "AskDataLensFavoriting"),
                                                m_featureActivationService.isFeatureActive("PersonalSpace", userSiteLuid),
                                                collectionsV1GaEnabled && m_featureActivationService.isFeatureActive("UseCollectionsFavorites", userSiteLuid),
                                                isCRASSForDbsAndTablesEnabled,
                                                FeatureFlags.isFeatureFlagSet(m_app, "NLPViewerEnablement"),
                                                m_featureActivationService.isFeatureActive("ShareCollections", userSiteLuid),
                                                FeatureFlags.isFeatureFlagSet(m_app, "NamedSharingLinkExpiration"),
                                                m_featureActivationService.isFeatureActive("SharedWithMeCollections", userSiteLuid),
                                                FeatureFlags.isFeatureFlagSet(m_app, "DQWAuditViz"),
                                                FeatureFlags.isFeatureFlagSet(m_app, "EditPublishedDataSource"),
                                                FeatureFlags.isFeatureFlagSet(m_app, "WritableFieldDescriptions"),
                                                FeatureFlags.isFeatureFlagSet(m_app, "NLFeedbackToCurator"),
                                                autosaveWebAuthoringEnabled,
                                                collectionsV1GaEnabled && m_featureActivationService.isFeatureActive("CollectionsGA", userSiteLuid),
                                                m_featureActivationService.isFeatureActive("SharingInAppNotifications"),
                                                killMobileAuthoringActive,
                                                searchV2,
                                                m_featureActivationService.isFeatureActive("SiteLevelOAuthClient"),
                                                collectionsV1GaEnabled && m_featureActivationService.isFeatureActive("CollectionsGA", userSiteLuid) && m_featureActivationService.isFeatureActive("CollectionsPermissions", userSiteLuid),
                                                isExternalAssetsWithCRASSEnabled,
                                                isConnectToWithCRASSEnabled,
                                                markupEditingEnabled,
                                                hasOnPremiseGovernanceEnabled,
                                                bridgeServerTriggeredClientSideRefreshForFileBasedDatasourceEnabled,
                                                publishingSalesforceBundlesActive,
                                                namedConnectionsEnabled,
                                                userInStartersOrDemoDepotEnabled,
                                                taskLevelSchedulingEnabled,
                                                queryPipelineCachingPoliciesUISupportEnabled,
                                                dqwSubscriptionEmailsEnabled,
                                                emailThroughNewSendApisEnabled,
                                                isExplainDataSiteControlEnabled,
                                                removeUsernamesFromCVURLEnabled,
                                                configureSlackChannelEnabled,
                                                vizToolbarRedesign,
                                                authFilterOnUsersPageEnabled,
                                                explainDataContentPermissionsEnabled,
                                                assetAnchorServiceEnabled,
                                                fieldDescriptionInheritanceLineageEnabled,
                                                isVconnRevisionHistoryEnabled,
                                                flowsInVizportalRecentsEnabled,
                                                isCatalogCountsForCRASSEnabled,
                                                isFlowsFromCatalogEnabledOnServer,
                                                salesforceBundlesWave2Enabled,
                                                salesforceBundlesUIImprovementsEnabled,
                                                flowOutputSubscriptionsV1Enabled,
                                                accelerationSiteAdminUIEnabled,
                                                databasesInProjectsEnabled,
                                                flowParametersEnabled,
                                                flowParametersSP2Enabled,
                                                adminInsightsPublishFrequencyEnabled,
                                                incompleteCustomSqlEnabled,
                                                collectionReorderingEnabled,
                                                askDataLensesCatalogingEnabled,
                                                connectedApplicationsSettingsTabEnabled,
                                                locationNameSortEnabled,
                                                databasesInProjectsPostMVPEnabled,
                                                disallowTDEPublishingEnabled);
        // Nothing is cached on the service, so each call builds a new model and repeats every
        // config, activation and service query above.
        return flags;
    }

    /**
     * The config source is read both directly through getBool and through the FeatureFlags helper.
     * It is assigned only in the constructor and read on each call.
     */
    private IAppConfig m_app;
    /**
     * The remaining fields are final references to the injected services, each assigned once in
     * the constructor and used only for reads.
     */
    private final IAuthenticationConfigurationService m_authenticationConfigService;
    private final IAdminService m_adminService;
    private final IServerLicenseService m_serverLicenseService;
    private final IFeatureFlagService m_featureFlagService;
    private final IGlobalSettingService m_globalSettingService;
    private final IOnlineFeatureService m_onlineFeatureService;
    private final IBridgeFeatureConfigService m_bridgeFeatureConfigService;
    private final IPublishedConnectionService m_publishedConnectionService;
    /**
     * The most-used collaborator: it is called both with a site luid for site-scoped switches and
     * without one for server-wide switches.
     */
    private final IFeatureActivationService m_featureActivationService;
    /**
     * Used only to report whether a user-identity migration is in progress.
     */
    private final IUserIdentityConfiguration m_userIdentityConfiguration;
}

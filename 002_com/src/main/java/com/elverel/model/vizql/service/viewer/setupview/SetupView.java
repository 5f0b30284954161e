/*
 * Prepares a VizQL session for opening a view: subclasses implement setupView and combine the
 * protected helpers here to fill an IVizqlSessionBuilder and produce the response.
 * initializeVqlSession copies user, workbook, sheet, keychain and per-user portable-session
 * settings from a FetchViewResponse into the builder, and picks one session type from the params
 * flags. doSharedSetup builds an UpdateSessionResponse with one EnsureResponse per view and
 * attaches extract storage to the session. setupUrlLinks later writes link fields into those same
 * EnsureResponse objects, so it must run after doSharedSetup on the same response. Sheet
 * attributes go either to the builder or to a StringToStringOptionTable through
 * setSheetAttrIfNotNull, never to both in one call.
 */
package com.elverel.model.vizql.service.viewer.setupview;

import static com.google.common.base.Preconditions.checkArgument;
import static com.elverel.model.vizql.session.SheetAttributeNames.BLOG_LINK;
import static com.elverel.model.vizql.session.SheetAttributeNames.DATA_ALERT_DIALOG_MODE;
import static com.elverel.model.vizql.session.SheetAttributeNames.DATA_ALERT_SPECIFICATION;
import static com.elverel.model.vizql.session.SheetAttributeNames.REPOSITORY_URL;
import static com.elverel.model.vizql.session.SheetAttributeNames.SHARE_LINK;
import static com.elverel.model.vizql.session.SheetAttributeNames.STATIC_IMAGE;
import static com.elverel.model.vizql.session.SheetAttributeNames.VIEW_ID;
import static com.elverel.model.vizql.session.SheetAttributeNames.VIEW_TITLE;
import static com.elverel.model.vizql.session.VizqlSessionType.ADMIN_VIEW;
import static com.elverel.model.vizql.session.VizqlSessionType.DATASOURCE_AUTHORING;
import static com.elverel.model.vizql.session.VizqlSessionType.METRICS_AUTHORING;
import static com.elverel.model.vizql.session.VizqlSessionType.METRICS_VIEW;
import static com.elverel.model.vizql.session.VizqlSessionType.NLP_VIEW;
import static com.elverel.model.vizql.session.VizqlSessionType.WORKBOOK_AUTHORING;
import static com.elverel.model.vizql.session.VizqlSessionType.WORKBOOK_VIEW;
import static com.elverel.model.vizql.util.Capabilities.EXPORT_XML;
import static com.elverel.model.vizql.util.LogInfoBuilder.newBuilder;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.vizqlworkerservice.proto.v1.Session.PortableSessionConfig;
import com.elverel.aspects.RequestMetrics;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.extracts.IExtractOperationService;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publicservice.sharedview.entity.SharedView;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.domain.user.auth.ISession;
import com.elverel.model.vizql.exception.MissingViewException;
import com.elverel.model.vizql.service.session.EnsureResponse;
import com.elverel.model.vizql.service.session.IVizqlSessionService;
import com.elverel.model.vizql.service.session.SetupForViewResponse;
import com.elverel.model.vizql.service.viewer.SetupForViewParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.FetchViewResponse;
import com.elverel.model.vizql.session.IVizqlSessionBuilder;
import com.elverel.model.vizql.session.SheetAttributeNames;
import com.elverel.model.vizql.session.VizqlRetrieveMode;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.model.vizql.util.Capabilities.SetOfCapabilities;
import com.elverel.model.vizql.util.LinkUtils;
import com.elverel.model.vizql.util.State;
import com.elverel.model.workgroup.util.SessionSite;
import com.elverel.nativeapi.dll.DeviceLayoutSizeConstraints;
import com.elverel.nativeapi.dll.LayoutSizeConstraint;
import com.elverel.nativeapi.dll.NativeApi;
import com.elverel.nativeapi.dll.SessionWorkbookAttributes;
import com.elverel.nativeapi.dll.SetupSessionResponse;
import com.elverel.nativeapi.dll.StringToStringOptionTable;
import com.elverel.nativeapi.dll.TStringDeviceLayoutSizeConstraintsVector;
import com.elverel.nativeapi.enums.DataAlertDialogMode;
import com.elverel.nativeapi.session.ResourceLimitsData;
import com.elverel.nativeapi.session.VqlSessionId;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic over the params subtype so each subclass receives its own SetupForViewParams type in
 * setupView and initializeVqlSession.
 */
public abstract class SetupView<T extends SetupForViewParams> {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(SetupView.class);

    /**
     * All portable-session keys below share this prefix and are looked up per user and site
     * through the online feature service, not through the app config.
     */
    private static final String PORTABLE_SESSIONS_KEY_PREFIX = "vizqlserver.portable_sessions.";
    private static final String NUMBER_OF_WORKBOOK_CHANGES_BETWEEN_AUTOSAVES_KEY =
        PORTABLE_SESSIONS_KEY_PREFIX + "scheduling_service.number_of_workbook_changes_between_auto_saves";
    /**
     * Used instead of the plain autosave key only when the builder's retrieve mode is AUTO_SAVE.
     */
    private static final String NUMBER_OF_WORKBOOK_CHANGES_BETWEEN_AUTOSAVES_FOR_AUTHORING_KEY =
        PORTABLE_SESSIONS_KEY_PREFIX + "scheduling_service.number_of_workbook_changes_between_authoring_auto_saves";
    /**
     * The treatment under this key is read in MiB as a float and converted to KiB before it is
     * stored in the config.
     */
    private static final String WORKBOOK_TOO_LARGE_TO_CHECKPOINT_SIZE_MIB_KEY =
        PORTABLE_SESSIONS_KEY_PREFIX + "scheduling_service.workbook_too_large_to_checkpoint_size_mib";
    private static final String RECOVERY_ATTEMPT_LIMIT_PER_SESSION_KEY =
        PORTABLE_SESSIONS_KEY_PREFIX + "session_recovery.recovery_attempt_limit_per_session";
    /** Value meaning the launch-control setting is off. */
    private static final int LAUNCH_CONTROL_OFF = -47;

    /**
     * App-wide configuration, read for the session expiry timeout, the shared-session switch and
     * the out-of-process workaround flag.
     */
    private final IAppConfig m_app;
    /**
     * Source of the per-user, per-site treatment values for the portable-session settings.
     */
    private final IOnlineFeatureService m_featureService;
    private final LinkUtils m_linkUtils;
    private final IKeychainService m_keychainService;
    private final IExtractStorageService m_extractStorageService;
    private final IUserService m_userService;
    private final IGroupService m_groupService;
    /**
     * Receives the extract set that doSharedSetup associates with the session id.
     */
    private final IVizqlSessionService m_sessionService;
    private final ISiteService m_siteService;
    /**
     * Builds the final SetupForViewResponse in getSetupViewResponse.
     */
    private final SetupForViewResponseFactory m_setupForViewResponseFactory;

    /**
     * Supplies the extracts used by a draft operation and cleans per-user leftovers after shared
     * setup.
     */
    private final IExtractOperationService m_extractOperationService;
    private final IProjectService m_projectService;
    private final IAuthorizationService m_authorizationService;

    /**
     * Stores each collaborator as given without checking it, so a null service only fails when a
     * method that uses it runs.
     */
    protected SetupView(IAppConfig app, IOnlineFeatureService featureService, LinkUtils linkUtils,
                        IKeychainService keychainService, IExtractStorageService extractStorageService,
                        IUserService userService, IGroupService groupService, IVizqlSessionService sessionService,
                        ISiteService siteService, SetupForViewResponseFactory setupForViewResponseFactory,
                        IExtractOperationService extractOperationService, IProjectService projectService,
                        IAuthorizationService authorizationService) {
        m_app = app;
        m_featureService = featureService;
        m_linkUtils = linkUtils;
        m_keychainService = keychainService;
        m_extractStorageService = extractStorageService;
        m_userService = userService;
        m_groupService = groupService;
        m_sessionService = sessionService;
        m_siteService = siteService;
        m_setupForViewResponseFactory = setupForViewResponseFactory;
        m_extractOperationService = extractOperationService;
        m_projectService = projectService;
        m_authorizationService = authorizationService;
    }

    /**
     * Guests get LAUNCH_CONTROL_OFF without any feature lookup; other users get the treatment for
     * their user LUID and site, with LAUNCH_CONTROL_OFF as the fallback when the service has no
     * value.
     */
    private void setNumberOfWorkbookChangesBetweenAutoSaves(
        IAuthenticatedUser authUser,
        String siteLuid,
        VizqlRetrieveMode retrieveMode,
        PortableSessionConfig.Builder portableSessionConfig
    ) {
        if (authUser.isGuest()) {
            portableSessionConfig.setNumberOfWorkbookChangesBetweenAutoSaves(LAUNCH_CONTROL_OFF);
        } else {
            String key = NUMBER_OF_WORKBOOK_CHANGES_BETWEEN_AUTOSAVES_KEY;
            // Only AUTO_SAVE switches to the authoring key; every other mode, including a null
            // mode, keeps the plain key.
            if (retrieveMode == VizqlRetrieveMode.AUTO_SAVE) {
                key = NUMBER_OF_WORKBOOK_CHANGES_BETWEEN_AUTOSAVES_FOR_AUTHORING_KEY;
            }
            IUser user = authUser.getUser();
            int numberOfWorkbookChangesBetweenAutoSaves = m_featureService.getTreatmentIntWithDefault(
                key, user.getLuid(), siteLuid, LAUNCH_CONTROL_OFF);
            portableSessionConfig.setNumberOfWorkbookChangesBetweenAutoSaves(numberOfWorkbookChangesBetweenAutoSaves);
        }
    }

    /**
     * Guests get LAUNCH_CONTROL_OFF directly; other users get a MiB treatment that is converted to
     * whole KiB.
     */
    private void setWorkbookTooLargeToCheckpointSizeKiB(
        IAuthenticatedUser authUser,
        String siteLuid,
        PortableSessionConfig.Builder portableSessionConfig
    ) {
        if (authUser.isGuest()) {
            portableSessionConfig.setWorkbookTooLargeToCheckpointSizeKiB(LAUNCH_CONTROL_OFF);
        } else {
            IUser user = authUser.getUser();
            float workbookTooLargeToCheckpointSizeMiB =
                m_featureService.getTreatmentFloatWithDefault(
                    WORKBOOK_TOO_LARGE_TO_CHECKPOINT_SIZE_MIB_KEY,
                    user.getLuid(),
                    siteLuid,
                    LAUNCH_CONTROL_OFF);
            int workbookTooLargeToCheckpointSizeKiB;
            // Any negative treatment, including the negative LAUNCH_CONTROL_OFF fallback, maps to
            // LAUNCH_CONTROL_OFF rather than being scaled, so the off marker is never multiplied
            // into a different negative number.
            if (workbookTooLargeToCheckpointSizeMiB < 0) {
                workbookTooLargeToCheckpointSizeKiB = LAUNCH_CONTROL_OFF;
            } else {
                // Multiplies by 1024 and truncates toward zero: 1.5 MiB becomes 1536 KiB and
                // 0.0005 MiB becomes 0. A very large value saturates at Integer.MAX_VALUE under
                // Java's float-to-int cast.
                workbookTooLargeToCheckpointSizeKiB = (int)(1024f * workbookTooLargeToCheckpointSizeMiB);
            }

            portableSessionConfig.setWorkbookTooLargeToCheckpointSizeKiB(workbookTooLargeToCheckpointSizeKiB);
        }
    }

    /**
     * Follows the same guest rule as the other treatments; non-guests receive the integer
     * treatment unchanged, whatever its sign.
     */
    private void setRecoveryAttemptLimitPerSession(
        IAuthenticatedUser authUser,
        String siteLuid,
        PortableSessionConfig.Builder portableSessionConfig
    ) {
        if (authUser.isGuest()) {
            portableSessionConfig.setRecoveryAttemptLimitPerSession(LAUNCH_CONTROL_OFF);
        } else {
            IUser user = authUser.getUser();
            int recoveryAttemptLimitPerSession =
                m_featureService.getTreatmentIntWithDefault(
                    RECOVERY_ATTEMPT_LIMIT_PER_SESSION_KEY,
                    user.getLuid(),
                    siteLuid,
                    LAUNCH_CONTROL_OFF);

            portableSessionConfig.setRecoveryAttemptLimitPerSession(recoveryAttemptLimitPerSession);
        }
    }

    /**
     * No guest check is made here, so guests get the same timeout as signed-in users.
     */
    private void setVizqlSessionExpiryTimeoutInMinutes(PortableSessionConfig.Builder portableSessionConfig) {
        // Always passes the platform default value ("vizqlserver.session.expiry.timeout").
        int sessionExpiryTimeout = m_app.getInt("vizqlserver.session.expiry.timeout");

        portableSessionConfig.setVizqlSessionExpiryTimeoutInMinutes(sessionExpiryTimeout);
    }

    /**
     * Reads relevant portable-session feature treatments into a PortableSessionConfig protobuf.
     */
    private PortableSessionConfig determinePortableSessionConfiguration(
        IAuthenticatedUser authUser,
        VizqlRetrieveMode retrieveMode
    ) {
        // A fresh builder is created on each call and built once at the end, so each session gets
        // its own immutable protobuf config.
        PortableSessionConfig.Builder portableSessionConfig =
            PortableSessionConfig.newBuilder();

        // The site LUID comes from the authenticated user, so every treatment is evaluated for the
        // user's current site.
        String siteLuid = authUser.getSiteLuid();

        // Portable session revision checkpointing configuration
        setNumberOfWorkbookChangesBetweenAutoSaves(
            authUser,
            siteLuid,
            retrieveMode,
            portableSessionConfig);

        setWorkbookTooLargeToCheckpointSizeKiB(
            authUser,
            siteLuid,
            portableSessionConfig);

        // Portable session recovery configuration
        setRecoveryAttemptLimitPerSession(
            authUser,
            siteLuid,
            portableSessionConfig);

        setVizqlSessionExpiryTimeoutInMinutes(
            portableSessionConfig);

        return portableSessionConfig.build();
    }

    /**
     * Starts at WORKBOOK_VIEW and lets each set flag overwrite it, counting how many of the four
     * groups were set: metrics view, admin view, authoring and NLP view. isMetricsAuthoring and
     * isEditingDatasource are read only when isAuthoring is true, and choose METRICS_AUTHORING
     * first, then DATASOURCE_AUTHORING, else WORKBOOK_AUTHORING.
     */
    private static void setSessionTypeFromParams(IVizqlSessionBuilder builder, SetupForViewParams params) {
        // Determine session type from params.
        long sessionTypeCount = 0;
        builder.setSessionType(WORKBOOK_VIEW);
        if (params.isMetricsView) {
            builder.setSessionType(METRICS_VIEW);
            sessionTypeCount++;
        }
        if (params.isAdminView) {
            builder.setSessionType(ADMIN_VIEW);
            sessionTypeCount++;
        }
        if (params.isAuthoring) {
            if (params.isMetricsAuthoring) {
                builder.setSessionType(METRICS_AUTHORING);
            } else {
                if (params.isEditingDatasource) {
                    builder.setSessionType(DATASOURCE_AUTHORING);
                } else {
                    builder.setSessionType(WORKBOOK_AUTHORING);
                }
            }
            sessionTypeCount++;
        }
        if (params.isNlpView()) {
            builder.setSessionType(NLP_VIEW);
            sessionTypeCount++;
        }
        // With no flag set the count stays 0 and WORKBOOK_VIEW remains. Two flags, for example
        // isAdminView and isAuthoring, give a count of 2, and Guava's checkArgument throws
        // IllegalArgumentException after the builder has already been changed.
        checkArgument(sessionTypeCount == 0 || sessionTypeCount == 1, "more than one session type specified");
    }

    private String getWorkbookFileName(FetchViewResponse fvr) {
        return fvr.workbookFileName;
    }

    /**
     * The retrieve mode already on the builder decides which autosave key is read, so it has to be
     * set before this call.
     */
    protected void initializeVqlSession(
        IAuthenticatedUser authUser,
        ISite site,
        IVizqlSessionBuilder builder,
        FetchViewResponse fvr,
        T params) {
        // Set resource limits on VQL session.
        builder.setResourceLimits(new ResourceLimitsData(authUser.getUser(), site).toProto());

        builder.setPortableSessionConfig(determinePortableSessionConfiguration(authUser, builder.getRetrieveMode()));

        // Copy user session data into proto version.
        int userId = authUser.getUserId();
        builder.setUserFullyQualifiedName(m_userService.getFullyQualifiedName(authUser));
        builder.setUserShortDomain(m_userService.getShortDomainName(authUser));
        // Groups are looked up for the user's current site id, so the same user can get a
        // different group string on another site.
        builder.setUserGroups(m_groupService.getGroupsString(authUser.getSiteId(), userId));

        // Shared sessions are disabled when the request asks for it or when the server-wide switch
        // is false; either one alone is enough.
        builder.setDisableSharedSession(params.disableSharedSessions || !m_app.getBool("vizqlserver.shared_sessions_enabled"));

        // Workbook fields and sheet lists are filled first, then the session type is chosen from
        // the params.
        initializeVqlSessionFromWorkbookAndViews(builder, fvr);
        setSessionTypeFromParams(builder, params);
        builder.setIncrementViewCount(params.incrementViewCount);
        builder.setWorkbookRepositoryUrl(fvr.workbook.getRepositoryUrl());
        builder.setWorkbookLastUpdatedAt(fvr.lastUpdatedAt);
        builder.setWorkbookFileName(getWorkbookFileName(fvr));

        // The matching keychain is sanitized for caching; the bootstrap keychain is passed as is.
        builder.setKeychainForMatching(m_keychainService.sanitizeKeychainForCaching(fvr.keychain));

        builder.setBootstrapKeychain(fvr.keychain);

        builder.setShowCommands(params.showParams.toJson());

        // Every backend view becomes a sheet, separately from the published and allowed sheet
        // lists filled from fvr.views.
        for (View view : fvr.backendViews) {
            builder.addSheet(view.getName());
        }
    }

    /**
     * Copies identity, revision and extract refresh times from the workbook, then registers sheets
     * from fvr.views.
     */
    private void initializeVqlSessionFromWorkbookAndViews(IVizqlSessionBuilder builder, FetchViewResponse fvr) {
        Workbook workbook = fvr.workbook;
        List<View> views = fvr.views;

        builder.setWorkbookName(workbook.getName());
        builder.setWorkbookId(workbook.getId());
        builder.setWorkbookRevision(workbook.getRevision());

        builder.setWorkbookExtractFullRefreshTime(workbook.getExtractsRefreshedAt());
        builder.setWorkbookExtractIncrementalRefreshTime(workbook.getExtractsIncrementedAt());
        // getRefreshableExtracts is a nullable Boolean; null counts as false, and the null check
        // comes first so unboxing cannot throw.
        builder.setWorkbookHasRefreshableExtracts(
            workbook.getRefreshableExtracts() != null &&
            workbook.getRefreshableExtracts());

        // The LUID, the asset key id and the embedded keychain are each optional; when one is
        // absent its builder setter is skipped, leaving whatever value the builder already held.
        UUID workbookLuidUUID = workbook.getLuidUUID();
        if (workbookLuidUUID != null) {
            builder.setWorkbookLuid(workbookLuidUUID.toString());
        }
        EncryptedAttribute encryptedAttribute = workbook.getEmbeddedAndAssetKey();
        if (encryptedAttribute != null) {
            Integer assetKeyId = encryptedAttribute.getAssetKeyId();
            if (assetKeyId != null) {
                builder.setWorkbookEmbeddedAssetId(assetKeyId);
            }
            String keychainText = encryptedAttribute.getEncryptedText();
            if (keychainText != null) {
                builder.setWorkbookEmbeddedKeychain(keychainText);
            }
        }

        // Every view becomes an allowed sheet, but only views that are not hidden sheet views are
        // published, so a hidden sheet is allowed yet unpublished.
        for (View view : views) {
            String sheetName = view.getName();
            if (! View.isHiddenSheetView(view)) {
                builder.addPublishedSheet(sheetName);
            }
            builder.addAllowedSheet(sheetName);
        }
    }

    /**
     * Entry point each subclass implements for its own kind of request, using the protected
     * helpers here; it may throw any exception.
     */
    public abstract SetupForViewResponse setupView(
        IAuthenticatedUser authUser,
        ISite site,
        IVizqlSessionBuilder builder,
        T params,
        FetchViewResponse fetchViewResponse
    ) throws Exception;

    /**
     * When the out-of-process workaround flag is on, returns a stub whose device and dashboard
     * layout getters yield empty objects instead of calling the native library. Otherwise the
     * native call loads workbook attributes for the session, keyed by the string form of the
     * session id.
     */
    @RequestMetrics
    protected SetupSessionResponse finalizeSetup(VqlSessionId sessionId) {
        if (m_app.getBool("features.OutOfProcVizqlWorkerWorkarounds")) {
            return new SetupSessionResponseOutOfProcWorkaround();
        } else {
            return NativeApi.LoadWorkbookAttributesFromCacheOrParse(sessionId.toString());
        }
    }

    /**
     * Only logs a warning; it never throws or changes state, so a null sheet or value still
     * reaches whatever the caller does next.
     */
    public void setSheetAttrCheck(String sheet, SheetAttributeNames attrName, String attrValue) {
        // Log invalid arguments with all values so later failures can be traced.
        if (sheet == null || attrValue == null) {
            S_LOGGER.warn(newBuilder("setSheetAttrInvalidArg")
                .add("sheet", sheet)
                .add("attrName", attrName.toString())
                .add("attrValue", attrValue)
                .build());
        }
    }

    // Take sessBuilder or sessionParams, not both!
    public void setSheetAttrForDoSharedSetup(
        IVizqlSessionBuilder sessBuilder,
        StringToStringOptionTable sessionParams,
        FetchViewResponse fetchResp
    ) {

        // Exactly one target is accepted; with neither or both, the call fails with
        // IllegalArgumentException before any attribute is written.
        if (sessBuilder == null && sessionParams == null) {
            throw new IllegalArgumentException("One of sessBuilder and sessionParams should be not-null");
        }
        if (sessBuilder != null && sessionParams != null) {
            throw new IllegalArgumentException("One of sessBuilder and sessionParams must be null");
        }

        // Each view gets a blank blog link, its numeric id, its title and its server path. The
        // sheet LUID is written only when the view has one, because calling toString on a null
        // LUID would throw.
        for (View view : fetchResp.views) {
            ICustomizedView cv = fetchResp.cvs.get(view.getName());
            String cvServerPath = m_linkUtils.getServerPath(fetchResp.workbook, view, cv);
            setSheetAttrIfNotNull(sessBuilder, sessionParams, view.getName(), BLOG_LINK, "");
            setSheetAttrIfNotNull(sessBuilder, sessionParams, view.getName(),
                VIEW_ID, view.getId().toString());
            setSheetAttrIfNotNull(sessBuilder, sessionParams, view.getName(), VIEW_TITLE, view.getTitle());
            setSheetAttrIfNotNull(sessBuilder, sessionParams, view.getName(), REPOSITORY_URL, cvServerPath);

            UUID viewId = view.getLuidUUID();
            if (viewId != null) {
                setSheetAttrIfNotNull(sessBuilder, sessionParams, view.getName(), SheetAttributeNames.SHEET_LUID, viewId.toString());
            }

            // Only the view whose id equals the data alert view id receives the alert
            // specification and the edit dialog mode. A null specification is skipped by
            // setSheetAttrIfNotNull, while the mode is still written.
            if (fetchResp.dataAlertViewId != null && view.getId().equals(fetchResp.dataAlertViewId)) {
                setSheetAttrIfNotNull(sessBuilder, sessionParams, view.getName(), DATA_ALERT_SPECIFICATION, fetchResp.dataAlertSpecification);
                setSheetAttrIfNotNull(sessBuilder, sessionParams, view.getName(), DATA_ALERT_DIALOG_MODE, DataAlertDialogMode.edit.name());
            }
        }
    }

    /**
     * Builds the UpdateSessionResponse in this order: capabilities, then sheet names and server
     * paths in view order, one EnsureResponse per sheet name and the one for the current view,
     * then extract association and cleanup.
     */
    @RequestMetrics
    protected UpdateSessionResponse doSharedSetup(UpdateSessionParams updateSessionParams) throws Exception {
        UpdateSessionResponse response = new UpdateSessionResponse();
        SetupForViewParams params = updateSessionParams.setupViewParams;
        FetchViewResponse fetchViewResp = updateSessionParams.fetchViewResponse;

        Workbook workbook = fetchViewResp.workbook;
        View view = fetchViewResp.view;

        response.capabilitiesSet = getVizqlCapIds(fetchViewResp.allowedCapabilities);

        // Records whether any listed view matches the data alert view id.
        boolean dataAlertFoundView = false;
        for (View v: fetchViewResp.views) {
            EnsureResponse ensureResponse = new EnsureResponse();

            response.sheetNames.add(v.getName());

            ICustomizedView cv = fetchViewResp.cvs.get(v.getName());
            String cvServerPath = m_linkUtils.getServerPath(workbook, v, cv);
            response.serverPathUrls.add(cvServerPath);

            ensureResponse.blog_link = "";
            ensureResponse.embedded_title = v.getTitle();
            ensureResponse.repositoryUrl = cvServerPath;
            ensureResponse.sheet_id = v.getSheetId();

            // The current view's EnsureResponse is the same object that is stored in the map, so
            // later edits made through setupUrlLinks show in both places.
            if (view.getId().equals(v.getId())) {
                response.ensureResponseForCurrentView = ensureResponse;
            }
            response.ensureResponseMap.put(v.getName(), ensureResponse);

            if (fetchViewResp.dataAlertViewId != null && v.getId().equals(fetchViewResp.dataAlertViewId)) {
                dataAlertFoundView = true;
            }
        }

        // A data alert that names a view missing from fetchViewResp.views stops setup with
        // MissingViewException, and the extract association and cleanup below do not run.
        if (fetchViewResp.dataAlertViewId != null && !dataAlertFoundView) {
            S_LOGGER.error("Cannot find the view associated with the data alert.");
            throw new MissingViewException();
        }

        Optional<ExtractStorageItemSet> optionalExtracts;

        // Chooses the extract source. With no draft id, a datasource edit with a known datasource
        // id uses that datasource's extracts, and every other case uses the workbook's. With a
        // draft id, the extracts used by that draft operation are taken. For example,
        // isEditingDatasource true with a null editingDatasourceId falls back to the workbook.
        if (params.extractDraftId == null) {
            if (params.isEditingDatasource && fetchViewResp.editingDatasourceId != null) {
                optionalExtracts = m_extractStorageService.getExtractsForContent(
                    ContentType.DATASOURCE,
                    fetchViewResp.editingDatasourceId);
            } else {
                optionalExtracts = m_extractStorageService.getExtractsForContent(
                    ContentType.WORKBOOK,
                    workbook.getId());
            }
        } else {
            optionalExtracts = m_extractOperationService.getExtractsUsedByOperation(updateSessionParams.setupViewParams.extractDraftId);
        }

        // An empty Optional leaves the session without associated extracts and is not treated as
        // an error.
        if (optionalExtracts.isPresent()) {
            m_sessionService.associateExtractsWithSession(
                optionalExtracts.get(),
                workbook.getSiteId(),
                params.sessionId);
        }

        // Cleanup runs only when both the user id and the workbook id are known, and always after
        // the association step.
        if (updateSessionParams.setupViewParams.userId != null && workbook.getId() != null) {
            m_extractOperationService.cleanGarbage(updateSessionParams.setupViewParams.userId, workbook.getId());
        }

        return response;
    }

    /**
     * Returns quietly when the sheet, key or value is null. Otherwise it writes to the builder
     * when one is given, and to the params table only when the builder is null, keyed by the
     * attribute name's toString. Callers pass exactly one of the two.
     */
    protected void setSheetAttrIfNotNull(
        IVizqlSessionBuilder sessBuilder,
        StringToStringOptionTable params,
        String sheet,
        SheetAttributeNames key,
        String value
    ) {
        if (key == null || value == null || sheet == null) {
            return;// silently skip setting
        }
        setSheetAttrCheck(sheet, key, value);
        if (sessBuilder != null) {
            sessBuilder.setSheetAttribute(sheet, key, value);
        } else {
            params.put(sheet, key.toString(), value);
        }
    }

    /**
     * Builder-only variant of the link attributes: for each view it computes share, static image,
     * thumbnail and download links and writes them as sheet attributes.
     */
    protected void setSheetAttrForUrlLinks(IVizqlSessionBuilder sessBuilder, FetchViewResponse fetchResp) {
        Workbook workbook = fetchResp.workbook;
        SharedView sharedView = fetchResp.sharedView;
        for (View view: fetchResp.views) {
            ICustomizedView cv = fetchResp.cvs.get(view.getName());
            String cvServerPath = m_linkUtils.getServerPath(workbook, view, cv);

            String shareLink = m_linkUtils.getLinkForShare(cvServerPath);

            // The download link is produced only when the builder's capabilities include
            // EXPORT_XML. Otherwise an empty string is still written, because
            // setSheetAttrIfNotNull skips only null values.
            SetOfCapabilities setOfCaps = new SetOfCapabilities(sessBuilder.getCapabilities());
            boolean hasCaps = setOfCaps.hasCapability(EXPORT_XML);
            String download_link = hasCaps ? m_linkUtils.getLinkForDownload(workbook) : "" ;

            // The static image link also depends on the shared view carried in the fetch response.
            String staticImage = m_linkUtils.getLinkForStaticImage(view, workbook, sharedView);
            String thumbLink = m_linkUtils.getLinkForBaseViewThumbnail(cvServerPath);

            setSheetAttrIfNotNull(sessBuilder, null, view.getName(), SHARE_LINK, shareLink);
            setSheetAttrIfNotNull(sessBuilder, null, view.getName(), STATIC_IMAGE, staticImage);
            setSheetAttrIfNotNull(sessBuilder, null, view.getName(), SheetAttributeNames.BASE_VIEW_THUMB_LINK, thumbLink);
            setSheetAttrIfNotNull(sessBuilder, null, view.getName(), SheetAttributeNames.DOWNLOAD_LINK, download_link);
        }
    }

    /**
     * Updates only the EnsureResponse objects, because a null option table makes the
     * three-argument version skip the sheet attributes.
     */
    void setupUrlLinks(final UpdateSessionParams updateSessionParams, final UpdateSessionResponse response) {
        setupUrlLinks(updateSessionParams, response, null);
    }

    /**
     * Generate URL links and update EnsureResponseMap
     * => sessionParams is an optional argument. If it is present, we also add the url links as sheet attributes.
     *                  else we do not add sheet attributes, we just update EnsureResponseMap
     */
    void setupUrlLinks(final UpdateSessionParams updateSessionParams,
        final UpdateSessionResponse response, StringToStringOptionTable sessionParams) {
        // Requires doSharedSetup to have run on the same response first. It reads capabilitiesSet
        // and each view's EnsureResponse from ensureResponseMap by view name, and a view without
        // an entry would make the field assignments fail.
        FetchViewResponse fetchViewResp = updateSessionParams.fetchViewResponse;
        Workbook workbook = fetchViewResp.workbook;
        SharedView sharedView = fetchViewResp.sharedView;
        for (final View view: updateSessionParams.fetchViewResponse.views) {

            final EnsureResponse ensureResponse = response.ensureResponseMap.get(view.getName());

            final ICustomizedView cv = fetchViewResp.cvs.get(view.getName());
            final String cvServerPath = m_linkUtils.getServerPath(workbook, view, cv);

            final String shareLink =  m_linkUtils.getLinkForShare(cvServerPath);

            // Uses the capabilities stored on the response rather than the builder's, unlike
            // setSheetAttrForUrlLinks.
            boolean hasCaps = response.capabilitiesSet.hasCapability(EXPORT_XML);
            String download_link = hasCaps ? m_linkUtils.getLinkForDownload(workbook) : "" ;

            String staticImage = m_linkUtils.getLinkForStaticImage(view, workbook, sharedView);
            String thumbLink = m_linkUtils.getLinkForBaseViewThumbnail(cvServerPath);

            ensureResponse.share_link = shareLink;
            ensureResponse.static_image = staticImage;
            ensureResponse.base_view_thumb_link = thumbLink;
            ensureResponse.download_link = download_link;

            // The workbook link is the same for every view of the workbook.
            ensureResponse.workbook_link = m_linkUtils.getLinkToWorkbook(workbook);

            // Without an option table, the loop moves on after updating the EnsureResponse, so no
            // sheet attributes are written.
            if (sessionParams == null) {
                continue;
            }
            setSheetAttrIfNotNull(null, sessionParams, view.getName(), SHARE_LINK, shareLink);
            setSheetAttrIfNotNull(null, sessionParams, view.getName(), STATIC_IMAGE, staticImage);
            setSheetAttrIfNotNull(null, sessionParams, view.getName(), SheetAttributeNames.BASE_VIEW_THUMB_LINK, thumbLink);
            setSheetAttrIfNotNull(null, sessionParams, view.getName(), SheetAttributeNames.DOWNLOAD_LINK, download_link);
        }
    }

    /**
     * Passes the workgroup session user, or the site's guest, to the factory together with the
     * params, the fetched view and the update response.
     */
    @RequestMetrics
    protected SetupForViewResponse getSetupViewResponse(final SetupForViewParams params,
        final FetchViewResponse viewInfo, final UpdateSessionResponse updateSessionResp) {
        return m_setupForViewResponseFactory.create(
            getUserFromWorkgroupSessionOrGuest(),
            params,
            viewInfo,
            updateSessionResp);
    }

    /**
     * Converts the domain capabilities into the enum-based set that setupUrlLinks checks for
     * EXPORT_XML.
     */
    private Capabilities.SetOfCapabilities getVizqlCapIds(
        Set<Cap> allowedCapabilities) {
        return Capabilities.getEnumCapabilities(allowedCapabilities);
    }

    /**
     * Both the workgroup session and the site id come from static accessors rather than
     * parameters, so the result depends on the context the caller runs in.
     */
    private IUser getUserFromWorkgroupSessionOrGuest() {
        ISession wgSession = State.getWgSession();
        // Fall back to the site's guest user when there is no session user.
        if (wgSession != null && wgSession.getUser() != null) {
            return wgSession.getUser();
        }

        return m_userService.getGuestUser(SessionSite.getSiteId());
    }

    /**
     * Non-static inner classes that return stubs in place of native results; each getter builds a
     * new empty object on every call.
     */
    class SetupSessionResponseOutOfProcWorkaround extends SetupSessionResponse {
        @Override
        public DeviceLayoutSizeConstraints getDeviceCompositeSizes() {
            return new DeviceLayoutSizeConstraintsOutOfProcWorkaround();
        }

        @Override
        public SessionWorkbookAttributes getWbAttributes() {
            return new SessionWorkbookAttributesOutOfProcWorkaround();
        }
    }

    /**
     * Every device type gets a default-constructed constraint, whatever deviceType is passed.
     */
    class DeviceLayoutSizeConstraintsOutOfProcWorkaround extends DeviceLayoutSizeConstraints {
        @Override
        public LayoutSizeConstraint GetLayoutSizeConstraintForPreference(int deviceType) {
            return new LayoutSizeConstraint();
        }
    }

    /**
     * Returns an empty vector, so no dashboard carries device layout size constraints.
     */
    class SessionWorkbookAttributesOutOfProcWorkaround extends SessionWorkbookAttributes {
        @Override
        public TStringDeviceLayoutSizeConstraintsVector getDashboardDeviceLayoutSizeConstraints() {
            return new TStringDeviceLayoutSizeConstraintsVector();
        }
    }
}

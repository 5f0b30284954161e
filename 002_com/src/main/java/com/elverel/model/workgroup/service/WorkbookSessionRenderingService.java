/*
 * Renders and evaluates workbook views inside transient VQL sessions: it exports images, PDFs or
 * CSV to files, computes the published-view list and thumbnails, evaluates and serializes data
 * alerts, checks for data, and refreshes stored thumbnails. Each public entry point opens a
 * SessionAction in try-with-resources, so the session handle is closed when the call ends. A
 * typical path is prepareTempWorkbook (set timeout, language, locale and connection flags, then
 * load the workbook file), then setCVParams, then configureForView for a layout id, then a native
 * call on that layout. Exports are recorded as content-usage events through recordDoExport or
 * recordWorkbookExport.
 */
package com.elverel.model.workgroup.service;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.dataalerts.IDataAlert;
import com.elverel.domain.content.dataalerts.IDataAlertEvaluator;
import com.elverel.domain.content.dataalerts.IDataAlertSerializer;
import com.elverel.domain.content.publishing.PublishViewParams;
import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.content.usage.IContentUsageService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.extracts.storage.ExtractLocator;
import com.elverel.domain.publicservice.sharedview.entity.SharedView;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.vizexport.SheetExportType;
import com.elverel.domain.vizexport.exceptions.ExportViewException;
import com.elverel.domain.vql.ITransientSessionFactory;
import com.elverel.domain.vql.ITransientSessionHandle;
import com.elverel.nativeapi.commands.AlertResult;
import com.elverel.nativeapi.commands.DataAlertInfoResult;
import com.elverel.nativeapi.commands.IDataAlertCommands;
import com.elverel.nativeapi.commands.IDataCommands;
import com.elverel.nativeapi.dll.ConfigureForViewParams;
import com.elverel.nativeapi.dll.DoExportParams;
import com.elverel.nativeapi.dll.DoExportResult;
import com.elverel.nativeapi.dll.DoExportType;
import com.elverel.nativeapi.dll.IDashboardImage;
import com.elverel.nativeapi.dll.PublishedView;
import com.elverel.nativeapi.dll.PublishedViewVector;
import com.elverel.nativeapi.dll.TStringVector;
import com.elverel.nativeapi.dll.VQLSessionPtr;
import com.elverel.nativeapi.enums.DataAlertDialogMode;
import com.elverel.nativeapi.exceptions.InvalidSheetIdException;
import com.elverel.nativeapi.exceptions.NonTransientSheetException;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service layer for performing actions in a VQL session.
 */
@Service
public class WorkbookSessionRenderingService implements IDataAlertEvaluator, IDataAlertSerializer {
    /**
     * Shared by the outer service and by every SessionAction instance, which logs through the
     * enclosing object.
     */
    private final Logger m_logger = LoggerFactory.getLogger(WorkbookSessionRenderingService.class);

    /**
     * Read for the background query limit used as the data-alert image timeout, and for the
     * watermark flag passed to each DoExport.
     */
    private final IAppConfig m_app;
    private final IAuthorizationService m_authorizationService;
    private final IDataAlertCommands m_dataAlertCommands;
    private final IDataCommands m_dataCommands;
    private final ICustomizedViewDataService m_customizedViewDataService;
    private final IContentUsageService m_contentUsageService;
    /**
     * Source of every session handle; each SessionAction constructor asks it for a new handle, or
     * wraps one made inside a transaction.
     */
    private final ITransientSessionFactory m_transientSessionFactory;

    /**
     * Field-injected rather than set in the constructor, so it is only filled once the container
     * has finished injection; createViewParams and isDataPresentInViz depend on it.
     */
    @Autowired
    private IUserService m_userService;
    /**
     * Field-injected like m_userService; SessionAction uses it to fetch workbook files, find views
     * and persist thumbnails.
     */
    @Autowired
    private IWorkbookService m_workbookService;

    @Autowired
    public WorkbookSessionRenderingService(IAppConfig appConfig, IAuthorizationService authorizationService,
            IDataAlertCommands dataAlertCommands,
            IDataCommands dataCommands,
            ICustomizedViewDataService customizedViewDataService,
            IContentUsageService contentUsageService,
            ITransientSessionFactory transientSessionFactory) {
        m_app = appConfig;
        m_authorizationService = authorizationService;
        m_dataAlertCommands = dataAlertCommands;
        m_dataCommands = dataCommands;
        m_customizedViewDataService = customizedViewDataService;
        m_contentUsageService = contentUsageService;
        m_transientSessionFactory = transientSessionFactory;
    }

    // For now, just holds standard information for searches/commands
    // lets VQL do most of the work in constructing vizRequest
    @SuppressWarnings({"publicfield", "checkstyle:visibilitymodifier"})
    public static class ViewParams {
        // Defaults used when a caller sets no size: an 800 by 600 viewport at pixel ratio 1.0,
        // which ExportViewParamsOptions also uses in its short constructor.
        public static final int DEFAULT_WIDTH = 800;
        public static final int DEFAULT_HEIGHT = 600;
        public static final float DEFAULT_PIXEL_RATIO = 1.0f;

        // Required and never null; the sheet name is copied from it once at construction, so
        // sheetName stays fixed even if the view is later renamed.
        public final IView view;
        public final String sheetName;
        public IUser user;
        // When set, its view id must match view for exportViewToFile and executeQueriesForView,
        // which reject a mismatch with IllegalArgumentException.
        public ICustomizedView cv;
        // Used only when cv is null; its stored text becomes the sheet's customized-view data.
        public SharedView sv;
        // Passed to loadWorkbook and, when refreshData is false, used as the query cache timestamp
        // so cached query results can be reused.
        public Date minDataTime;

        // When false with lazy connections on, live connections are skipped and the cache
        // timestamp is set after configuring the view; the single-argument constructor leaves it
        // false.
        public boolean refreshData;
        // A null value is sent to ConfigureForView as an empty string.
        public String queryParams;
        public int width = DEFAULT_WIDTH;
        public int height = DEFAULT_HEIGHT;
        public float pixelRatio = DEFAULT_PIXEL_RATIO;
        // Null leaves the handle's timeout as the handle chooses; the data-alert image export sets
        // it from the background query limit.
        public Integer timeout = null;
        public LocaleCode locale = null;
        public LanguageCode language = null;
        // When true, ConfigureForView is asked to throw NonTransientSheetException for a sheet
        // that is not transient.
        public boolean throwIfNotTransient = false;
        public boolean useDeviceSpecificDashboards = false;
        // Not read by any method of this service.
        public Integer vizStateId = null;
        public Integer pageSizeOption = null;
        public Integer pageOrientation = null;
        // Passed unchanged to DoExport as the data export format.
        public String dataExportFormat = "csv";
        // Null and Default both leave the device type name unset in ConfigureForView.
        public IDataAlert.DeviceType deviceType;
        // Copied from ExportViewParamsOptions and passed to ConfigureForView as its
        // world-up-to-date flag.
        public boolean worldIsUpToDate = false;

        // Turns on lazy connection support for loading the workbook
        public boolean enableLazyConnections = false;

        // Throws NullPointerException on a null view before any field is set.
        public ViewParams(IView view) {
            Preconditions.checkNotNull(view);
            this.view = view;
            this.sheetName = view.getName();
        }

        public ViewParams(IView view, LocaleCode locale, LanguageCode language) {
            this(view);
            this.locale = locale;
            this.language = language;
        }

        // The locale and language given here are applied to the session by prepareTempWorkbook
        // before the workbook loads.
        public ViewParams(IView view, IUser user, boolean refreshData, LocaleCode locale, LanguageCode language) {
            this(view);
            this.refreshData = refreshData;
            this.user = user;
            this.locale = locale;
            this.language = language;
        }

        // Copies locale, language, height, width and the up-to-date flag from the options; the
        // export type in the options is not used here.
        public ViewParams(IView view, IUser user, boolean refreshData, ExportViewParamsOptions exportOptions) {
            this(view, user, refreshData, exportOptions.locale, exportOptions.language);
            this.height = exportOptions.height;
            this.width = exportOptions.width;
            this.worldIsUpToDate = exportOptions.worldIsUpToDate;
        }

        // Same as assigning cv directly; no view-id check is made here.
        public void setCustomizedView(ICustomizedView customizedView) {
            this.cv = customizedView;
        }
    }

    /**
     * Bundles the per-export settings that configureViewsForWorkbook and establishWorkbookSession
     * spread into ViewParams; type is used only for usage recording.
     */
    public static class ExportViewParamsOptions {
        public LocaleCode locale;
        public LanguageCode language;
        public SheetExportType type;
        public int height;
        public int width;
        public boolean worldIsUpToDate;

        /**
         * Note the argument order: height comes before width in the delegated call, giving 600
         * high and 800 wide by default.
         */
        public ExportViewParamsOptions(LocaleCode localeCode, SheetExportType type, LanguageCode languageCode) {
            this(localeCode, languageCode, type, ViewParams.DEFAULT_HEIGHT, ViewParams.DEFAULT_WIDTH, false);
        }

        public ExportViewParamsOptions(LocaleCode localeCode, LanguageCode languageCode, SheetExportType type, int height, int width, boolean worldIsUpToDate) {
            this.locale = localeCode;
            this.language = languageCode;
            this.type = type;
            this.height = height;
            this.width = width;
            this.worldIsUpToDate = worldIsUpToDate;
        }
    }

    /**
     * Export request for a single view; the export type must be CSV, PDF, PNG or
     * NON_DOEXPORT_TYPE, and lazy connections are always turned on for it.
     */
    @SuppressWarnings({"checkstyle:DesignForExtension", "PMD.ShortClassName"})
    public static class ExportViewToFileParams extends ViewParams {
        public final File file;
        // One of the DoExportType constants or NON_DOEXPORT_TYPE; it picks the native export type
        // and the usage event recorded afterwards.
        public final int doExportType;
        public ExportOverrides overrides;
        // When non-empty, doExportAction reuses this layout from an already configured session
        // instead of reloading and configuring the view.
        public String layoutId;

        // Marker type accepted by the constructor's check; recordDoExport maps it, like any
        // unknown type, to the generic view-print event.
        public static final int NON_DOEXPORT_TYPE = -1;

        private static final List<Integer> EXPORT_TYPES =
                Arrays.asList(DoExportType.CSV,
                              DoExportType.PDF,
                              DoExportType.PNG,
                              NON_DOEXPORT_TYPE);

        public ExportViewToFileParams(IView view, int doExportType, File file) {
            super(view);

            // checkState throws IllegalStateException, not IllegalArgumentException, for a type
            // outside the list, e.g. an unlisted constant.
            Preconditions.checkState(EXPORT_TYPES.contains(doExportType), "Invalid doExportType");
            Preconditions.checkNotNull(file);

            this.doExportType = doExportType;
            this.file = file;
            // Overrides the ViewParams default of false, so prepareTempWorkbook sets lazy
            // connection flags for every file export.
            this.enableLazyConnections = true;
        }

        // Optional export tweaks; when present, showOverlay is always applied and watermarkMargin
        // only when not null.
        public static class ExportOverrides {
            public final boolean showOverlay;
            public final boolean watermarkUnavailable;
            public final Integer watermarkMargin;

            public ExportOverrides(boolean showOverlay, boolean watermarkUnavailable, Integer watermarkMargin) {
                this.showOverlay = showOverlay;
                this.watermarkUnavailable = watermarkUnavailable;
                this.watermarkMargin = watermarkMargin;
            }
        }
    }

    /**
     * Filled from the native DoExport result; the cropped sizes stay zero if the export never ran.
     */
    public static class ExportViewToFileResult {
        public boolean hasUserReferences;
        public int croppedHeight = 0;
        public int croppedWidth = 0;

        public ExportViewToFileResult() {
            this(false);
        }

        public ExportViewToFileResult(boolean hasUserReferences) {
            this.hasUserReferences = hasUserReferences;
            this.croppedHeight = 0;
            this.croppedWidth = 0;
        }
    }

    /**
     * The customized-view check runs before a session is opened, so a mismatch costs no session
     * work.
     */
    public ExportViewToFileResult exportViewToFile(ExportViewToFileParams params)
                                                   throws NonTransientSheetException,
                                                          MissingDataException {
        if (params.cv != null && !(params.cv.getViewId() == params.view.getId())) {
            throw new IllegalArgumentException("Customized view must match view");
        }
        // The export session does not treat warnings as errors, unlike the default SessionAction.
        try (SessionAction sessionAction = createSessionActionForExport(params.user)) {
            return sessionAction.doExportAction(params);
        }
    }

    @VisibleForTesting
    SessionAction createSessionActionForExport(IUser user) {
        // The constructor turns warnings-as-errors on; the next line switches it back off for
        // exports.
        SessionAction sessionAction = new SessionAction(user);
        sessionAction.setWarningsAsErrors(false);
        return sessionAction;
    }

    /**
     * Loads the workbook from twbPath into a fresh session bound to the cookie session id, then
     * lists its published views.
     */
    public List<PublishViewParams> computeViewParams(String twbPath,
                                                     IWorkbook workbook,
                                                     IUser user,
                                                     String keychain,
                                                     String cookieWorkgroupSessionId,
                                                     boolean shouldGenerateThumbnails,
                                                     boolean skipConnectionCheck,
                                                     ExtractLocator extractLocator) {
        try (SessionAction sessionAction = new SessionAction(user, cookieWorkgroupSessionId)) {
            // Uses private protocol pools and the caller's keychain and extract locator, without
            // user override.
            sessionAction.setupSessionForWorkbook(workbook, false, keychain, true /* usePrivateProtocolPools */, extractLocator);
            sessionAction.setSkipLiveConnections(skipConnectionCheck);
            // Skipping live connections must be set before the load, since the load is when
            // connections are made.
            sessionAction.loadWorkbook(twbPath, workbook, null /* minDataTime */);
            // User-specific when the workbook has a thumbnail user who is not the impersonated
            // user; e.g. thumb user 7 and impersonated 3 gives true, and thumb user 7 with no
            // impersonated user also gives true.
            boolean isUserSpecific = (workbook.getThumbUserId() != null) && !workbook.getThumbUserId().equals(sessionAction.getImpersonateUserId());
            return computeViewParams(sessionAction.getVqlSession(), sessionAction.getImpersonateUserId(), isUserSpecific, shouldGenerateThumbnails);
        }
    }

    /**
     * Copies each native PublishedView into a PublishViewParams, in the session's order; an empty
     * vector gives an empty list.
     */
    public List<PublishViewParams> computeViewParams(VQLSessionPtr vqlSession,
                                                     Integer impersonateUserId,
                                                     boolean isUserSpecific,
                                                     boolean generateThumbnails) {
        // Thumbnails are made as the user only when the views are user-specific and there is a
        // user to impersonate; with impersonateUserId null this is false even if isUserSpecific is
        // true.
        boolean generateThumbnailAsUser = isUserSpecific && (impersonateUserId != null);

        List<PublishViewParams> viewParamsList = new ArrayList<>();
        PublishedViewVector views = vqlSession.ComputeView(isUserSpecific, generateThumbnailAsUser, generateThumbnails);
        for (int i = 0; i < views.size(); i++) {
            PublishedView view = views.get(i);
            PublishViewParams viewParams = new PublishViewParams();
            viewParams.setName(view.getViewName());
            viewParams.setPublishedName(view.getPublishedName());
            viewParams.setTitle(view.getTitle());
            viewParams.setCaption(view.getCaption());
            viewParams.setFields(view.getFields());
            viewParams.setSheetType(view.getSheetType());
            viewParams.setThumbnailPath(view.getThumbnailPath());
            // The unpublished flag is only carried over for user-specific computations; otherwise
            // it keeps the PublishViewParams default.
            if (isUserSpecific) {
                viewParams.setUnpublished(view.getUnpublished());
            }
            viewParamsList.add(viewParams);
        }
        return viewParamsList;
    }

    /**
     * Configures the view once, tests the alert condition in that session, and, only when it
     * holds, reads the alert details and exports a PNG from the same layout.
     */
    @Override
    public IDataAlertEvaluator.IDataAlertEvaluation evaluateDataAlert(IAuthenticatedUser authUser,
                                                                      IView view,
                                                                      ICustomizedView cv,
                                                                      IDataAlert.DeviceType deviceType,
                                                                      String dataSpecification,
                                                                      Date minDataTime,
                                                                      int dataAlertId) {
        IVqlSessionId sessionId = null;
        try {
            // Closed before the outer catch runs, so the session is released on both success and
            // failure.
            try (SessionAction sessionAction = new SessionAction(authUser)) {
                // Returns the layout id that the later image export reuses, so the workbook is not
                // loaded a second time.
                String layoutId = sessionAction.setupVQLSessionForDataAlertCommands(authUser.getUser(), view, cv, deviceType);
                // Captured outside the try-with-resources scope; it is assigned but not read
                // afterwards in this method.
                sessionId = sessionAction.getSessionId();
                boolean isUserSpecificLayout = sessionAction.isLayoutUserSpecific(layoutId);
                // Background mode; a true result also means the alert was displayed in the session
                // before the image is taken.
                if (sessionAction.checkDataConditionAndDisplayDataAlertIfTrue(dataSpecification, DataAlertDialogMode.background)) {
                    DataAlertInfoResult info = sessionAction.getDataAlertInfo(dataSpecification);
                    // The returned temp file belongs to the caller through the evaluation result;
                    // on export failure it is deleted here.
                    File imageFile = getDataAlertViewImageFile(authUser, view, cv, sessionAction, layoutId, minDataTime);
                    return IDataAlertEvaluator.EvaluationBuilder
                            .prepareEval()
                            .setUserSpecific(isUserSpecificLayout)
                            .satisfied()
                            .measure(info.alertMeasure)
                            .operator(info.alertOperation)
                            .threshold(info.alertThreshold)
                            .image(imageFile)
                            .finish();
                } else {
                    return IDataAlertEvaluator.EvaluationBuilder
                            .prepareEval()
                            .setUserSpecific(isUserSpecificLayout)
                            .unsatisfied()
                            .finish();
                }
            }
        } catch (TableauException | TableauRuntimeException e) {
            // Exceptions of these two kinds pass through unchanged so their status information is
            // kept.
            throw e;
        } catch (Exception e) {
            // Every other exception is wrapped with a fixed error code and an unclassified source.
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-1170025420), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Exports a PNG of the already configured layout into a new temp file and returns that file.
     */
    private File getDataAlertViewImageFile(IAuthenticatedUser recipient, IView view, ICustomizedView cv, SessionAction sessionAction, String layoutId, Date minDataTime) throws Exception {
        // The export timeout comes from the background query limit setting.
        int timeout = m_app.getInt("backgrounder.querylimit");

        ExportViewToFileParams exportParams = setupExportParamsForNewImageFile(recipient, view, cv, layoutId, timeout, "dataAlertView", minDataTime);
        try {
            sessionAction.doExportAction(exportParams);
        } catch (Exception e) {
            // Removes the partial temp file so a failed export leaves nothing behind before the
            // error is rethrown.
            FileUtils.deleteQuietly(exportParams.file);
            throw e;
        }

        return exportParams.file;
    }

    /**
     * Creates the temp file eagerly, so each call leaves a file on disk that the caller must
     * delete.
     */
    private ExportViewToFileParams setupExportParamsForNewImageFile(IAuthenticatedUser recipient, IView view, ICustomizedView cv, String layoutId, int timeout, String tempFileName, Date minDataTime) throws Exception {
        File imageFile = File.createTempFile(tempFileName, ".tmp");
        // PNG is in the allowed export types, so the constructor check passes; the constructor
        // also turns lazy connections on.
        ExportViewToFileParams exportParams = new ExportViewToFileParams(view, DoExportType.PNG, imageFile);
        exportParams.user = recipient.getUser();
        exportParams.cv = cv;
        exportParams.minDataTime = minDataTime;
        exportParams.timeout = timeout;
        exportParams.layoutId = layoutId;

        return exportParams;
    }

    /**
     * Runs the check as the subscription's owner, looked up by the service-process user, not as
     * the service user itself.
     */
    public boolean isDataPresentInViz(IAuthenticatedUser serviceProcessUser, ISubscription subscription, IView view, ICustomizedView cv) throws Exception {
        IUser user = m_userService.getUserForId(serviceProcessUser, subscription.getUserId());
        try (SessionAction sessionAction = new SessionAction(user)) {
            return sessionAction.isDataPresentInViz(subscription, view, cv, user);
        }
    }

    @Override
    public String serializeAlert(IAuthenticatedUser authUser,
                                 String dataCondition,
                                 String dataSpecification,
                                 IView view,
                                 ICustomizedView cv) throws Exception {
        // The session opened for the authenticated user is closed once the serialized alert string
        // is returned.
        try (SessionAction sessionAction = new SessionAction(authUser)) {
            return sessionAction.serializeAlert(authUser.getUser(), dataCondition, dataSpecification, view, cv);
        }
    }

    /**
     * Do some work which primarily leads to side effects.
     */
    public void executeQueriesForView(ViewParams params) throws Exception {
        // Same customized-view guard as exportViewToFile, applied before any session work.
        if (params.cv != null && !(params.cv.getViewId() == params.view.getId())) {
            throw new IllegalArgumentException("Customized view must match view");
        }
        try (SessionAction sessionAction = new SessionAction(params.user)) {
            sessionAction.executeQueriesForView(params);
        }
    }

    /**
     * Loads the workbook and exports a snapshot of the sheet at the given size and pixel ratio; no
     * layout is configured and no usage event is recorded.
     */
    public void exportSnapshotToFile(ExportViewToFileParams params) throws Exception {
        try (SessionAction sessionAction = new SessionAction(params.user)) {
            // Loads the workbook into the session; required before any native export call.
            sessionAction.prepareTempWorkbook(params);
            sessionAction.getVqlSession().DoExportSnapshot(params.sheetName, params.file.getAbsolutePath(), params.pixelRatio, params.width, params.height);
        }
    }

    /**
     * Like exportSnapshotToFile but takes no width or height; only the pixel ratio is passed.
     */
    public void exportThumbnailToFile(ExportViewToFileParams params) throws Exception {
        try (SessionAction sessionAction = new SessionAction(params.user)) {
            sessionAction.prepareTempWorkbook(params);
            sessionAction.getVqlSession().DoExportThumbnail(params.sheetName, params.file.getAbsolutePath(), params.pixelRatio);
        }
    }

    /**
     * Refreshes the thumbnails of every view in a workbook.
     * @param user the user that is requesting the thumbnail refresh
     * @param workbookRepositoryUrl the workbook repository url to refresh
     */
    public void refreshThumbnailsForWorkbook(IAuthenticatedUser user, String workbookRepositoryUrl, LanguageCode languageCode) throws Exception {
        // The service-process user for the caller's site is used only to load the workbook; the
        // session itself is built for the calling user.
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        IWorkbook workbook = m_workbookService.eagerLoadWorkbookForThumbnailRefresh(serviceUser, workbookRepositoryUrl);
        // A missing workbook is logged and ignored instead of failing the call.
        if (workbook == null) {
            m_logger.warn(String.format("Workbook %s was not found for refreshThumbnails", workbookRepositoryUrl));
            return;
        }
        // The handle comes from the session factory inside a transaction and is closed when the
        // refresh ends.
        try (SessionAction sessionAction = buildVqlSessionInTransaction(user, workbookRepositoryUrl)) {
            // Views are rendered as user-specific only when the workbook has no thumbnail user.
            sessionAction.refreshThumbnailsForWorkbook(workbook, workbook.getThumbUserId() == null);
        }
    }

    private SessionAction buildVqlSessionInTransaction(IAuthenticatedUser user, String workbookRepositoryUrl) {
        // The workbook lookup method is passed so the factory can resolve the repository url
        // inside its transaction.
        ITransientSessionHandle sessionHandle = m_transientSessionFactory.createInTransaction(user, workbookRepositoryUrl, m_workbookService::getWorkbook);
        return new SessionAction(sessionHandle);
    }

    /**
     * The caller owns the returned session and must close it.
     */
    public SessionAction newSessionAction(IAuthenticatedUser authUser) {
        return new SessionAction(authUser);
    }

    /**
     * Handles session lifetime and various flag settings.
     *
     * Don't forget to close this when using it!
     */
    public class SessionAction implements AutoCloseable {
        /**
         * Every call on SessionAction goes through this one handle, which close releases.
         */
        private final ITransientSessionHandle m_sessionHandle;

        private SessionAction(ITransientSessionHandle sessionHandle) {
            m_sessionHandle = sessionHandle;
            // Every SessionAction starts with warnings treated as errors; callers turn it off
            // explicitly when needed.
            m_sessionHandle.setWarningsAsErrors(true);
        }

        private SessionAction(IUser user) {
            this(m_transientSessionFactory.create(user));
        }

        private SessionAction(IUser user, String workgroupSessionCookieId) {
            this(m_transientSessionFactory.create(user, workgroupSessionCookieId));
        }

        @VisibleForTesting
        SessionAction(IAuthenticatedUser authUser) {
            this(m_transientSessionFactory.create(authUser));
        }

        /**
         * Cast from the handle's session object; callers expect the native session type.
         */
        public VQLSessionPtr getVqlSession() {
            return (VQLSessionPtr)m_sessionHandle.getVqlSession();
        }

        public IVqlSessionId getSessionId() {
            return m_sessionHandle.getSessionId();
        }

        public void setWarningsAsErrors(boolean warningsAsErrors) {
            m_sessionHandle.setWarningsAsErrors(warningsAsErrors);
        }

        @VisibleForTesting
        boolean getWarningsAsErrors() {
            return m_sessionHandle.getWarningsAsErrors();
        }

        /**
         * May be null when the handle impersonates no user; computeViewParams checks for that.
         */
        Integer getImpersonateUserId() {
            return m_sessionHandle.getImpersonateUserId();
        }

        @VisibleForTesting
        ITransientSessionHandle getSessionHandle() {
            return m_sessionHandle;
        }

        /**
         * Releases the handle; the enclosing service opens every action in try-with-resources for
         * this reason.
         */
        @Override
        public void close() {
            m_sessionHandle.close();
        }

        private void setTimeout(Integer timeoutInSeconds) {
            m_sessionHandle.setTimeout(timeoutInSeconds);
        }

        private void setLanguageCode(LanguageCode languageCode) {
            m_sessionHandle.setLanguageCode(languageCode);
        }

        private void setLocaleCode(LocaleCode localeCode) {
            m_sessionHandle.setLocaleCode(localeCode);
        }

        /**
         * Only the minimum data time is passed; the other two handle arguments are left null.
         */
        private void setSessionQueryCacheTS(Date minDataTime) {
            m_sessionHandle.setSessionQueryCacheTS(minDataTime, null, null);
        }

        private void setLoadingDatasourceWithLazyConnection() {
            m_sessionHandle.setLoadingDataSourceWithLazyConnections(true);
        }

        private void setEnableLazyConnections() {
            m_sessionHandle.setLazyConnectionsEnabled(true);
        }

        private void setSkipLiveConnections(boolean skipLiveConnections) {
            m_sessionHandle.setSkipLiveConnections(skipLiveConnections);
        }

        /**
         * Convenience overload without an extract locator.
         */
        void setupSessionForWorkbook(IWorkbook workbook,
                                     boolean userOverride,
                                     String keychainOverride,
                                     boolean usePrivateProtocolPools) {
            setupSessionForWorkbook(workbook, userOverride, keychainOverride, usePrivateProtocolPools, null /* extractLocator */);
        }

        void setupSessionForWorkbook(IWorkbook workbook,
                                     boolean userOverride,
                                     String keychainOverride,
                                     boolean usePrivateProtocolPools,
                                     ExtractLocator extractLocator) {
            // Local caching is never disabled from this class.
            m_sessionHandle.setupSessionForWorkbook(workbook, userOverride, keychainOverride, false /* disableLocalCaching */, usePrivateProtocolPools, extractLocator);
        }

        /**
         * Any setup flags (lazy connections, skip live connections, timeout, locale) must be set
         * before this call to take effect.
         */
        void loadWorkbook(String twbPath, IWorkbook workbook, Date minDataTime) {
            m_sessionHandle.loadWorkbook(twbPath, workbook, minDataTime);
        }

        /**
         * Loads and configures the view for the default device, then asks the alert commands
         * whether the named sheet has data.
         */
        private boolean isDataPresentInViz(ISubscription subscription, IView view, ICustomizedView cv, IUser user) throws Exception {
            setupVQLSessionForDataAlertCommands(user, view, cv, IDataAlert.DeviceType.Default);
            boolean hasData = m_dataAlertCommands.hasData(getSessionId(), view.getName());
            m_logger.debug("Viz was " + (hasData ? "not empty" : "empty"));
            return hasData;
        }

        private DataAlertInfoResult getDataAlertInfo(String dataSpecification) {
            return m_dataAlertCommands.getDataAlertInfo(getSessionId(), dataSpecification);
        }

        /**
         * The alert is displayed in the session only when the condition holds; when it does not,
         * nothing is displayed.
         */
        private boolean checkDataConditionAndDisplayDataAlertIfTrue(String dataSpecification, DataAlertDialogMode dataAlertDialogMode) {
            AlertResult alertResult = m_dataAlertCommands.evaluateDataAlert(getSessionId(), dataSpecification);
            boolean conditionSatisfied = alertResult.alertConditionMet;

            m_logger.debug("Data condition was " + (conditionSatisfied ? "satisfied" : "not satisfied"));

            if (conditionSatisfied) {
                m_logger.debug("Attempting to display data alert...");
                m_dataAlertCommands.displayDataAlert(getSessionId(), dataSpecification, dataAlertDialogMode);
                m_logger.debug("Data alert is displayed.");
            }

            return conditionSatisfied;
        }

        /**
         * Configures the view for the default device so the condition can be serialized against
         * the loaded sheet.
         */
        private String serializeAlert(IUser user,
                                      String dataCondition,
                                      String dataSpecification,
                                      IView view,
                                      ICustomizedView cv) throws Exception {
            setupVQLSessionForDataAlertCommands(user, view, cv, IDataAlert.DeviceType.Default);

            return m_dataAlertCommands.serializeAlert(getSessionId(), dataCondition, dataSpecification);
        }

        /**
         * Returns the layout id produced by configuring the view, refreshing data, with lazy
         * connections on.
         */
        private String setupVQLSessionForDataAlertCommands(IUser user, IView view, ICustomizedView cv, IDataAlert.DeviceType deviceType) throws Exception {
            ViewParams viewParams = createViewParams(user, view, cv, deviceType);
            return configureVqlSessionForView(viewParams);
        }

        /**
         * Create a session for a view and get a layoutId.
         */
        public String setupVQLSessionForView(IUser user, IView view) {
            // Customized view and device type are null, so no customized view is applied and no
            // device name is sent.
            try {
                return configureVqlSessionForView(createViewParams(user, view, null, null));

            } catch (TableauServerException e) {
                // These two exception kinds pass through unchanged; anything else is wrapped with
                // a fixed error code.
                throw e;

            } catch (TableauException e) {
                throw e;

            } catch (Exception e) {
                throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-371859049), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
            }
        }

        /**
         * Create a session for a view and get a layoutId.
         */
        public String setupVQLSessionForView(IUser user, IView view, ICustomizedView cv) {
            // Same as the two-argument overload but applies the given customized view to the sheet
            // before configuring.
            try {
                return configureVqlSessionForView(createViewParams(user, view, cv, null));

            } catch (TableauServerException e) {
                throw e;
            } catch (TableauException e) {
                throw e;
            } catch (Exception e) {
                throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-1158721672), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
            }
        }

        /**
         * Create a session for a view and get a layoutId.
         */
        public String setupVQLSessionForView(IUser user,
                                             IView view,
                                             boolean throwIfNotTransient) throws NonTransientSheetException, ExportViewException, MissingDataException {
            // Unlike the other overloads, checked exceptions are declared and not wrapped.
            return configureVqlSessionForView(createViewParams(user, view, null, null, throwIfNotTransient));
        }

        /**
         * These data commands all need a session already configured for a view, e.g. by
         * setupVQLSessionForView.
         */
        public String getViewMarksData(String worksheetSimpleId) {
            return m_dataCommands.getViewMarksData(getSessionId(), worksheetSimpleId);
        }

        public String getViewWorksheetIds() {
            return m_dataCommands.getViewWorksheetIds(getSessionId());
        }

        public String isViewUserSpecific() {
            return m_dataCommands.isUserSpecific(getSessionId());
        }

        public String getViewShelves(String worksheetSimpleId) {
            return m_dataCommands.getViewShelves(getSessionId(), worksheetSimpleId);
        }

        /**
         * Always turns throwIfNotTransient off.
         */
        private ViewParams createViewParams(IUser user, IView view, ICustomizedView cv, IDataAlert.DeviceType deviceType) {
            return createViewParams(user, view, cv, deviceType, false);
        }

        private ViewParams createViewParams(IUser user, IView view, ICustomizedView cv, IDataAlert.DeviceType deviceType, boolean throwIfNotTransient) {
            // Locale and language come from the user's system-user settings, not from any caller
            // input.
            SystemUserId systemUserId = user.getSystemUser().getSystemUserId();
            LocaleCode locale = new LocaleCode(m_userService.getLocaleForSystemUser(systemUserId));
            LanguageCode language = new LanguageCode(m_userService.getLanguageForSystemUser(systemUserId));

            // refreshData is always true here, so live connections are not skipped and no cache
            // timestamp is set.
            ViewParams viewParams = new ViewParams(view, user, true, locale, language);
            // Turned on so prepareTempWorkbook also sets the lazy-loading data source flag.
            viewParams.enableLazyConnections = true;
            viewParams.cv = cv;
            viewParams.deviceType = deviceType;
            viewParams.throwIfNotTransient = throwIfNotTransient;

            return viewParams;
        }


        /**
         * Matches by exact name with Objects.equals, so a null name matches a null name; returns
         * null when nothing matches.
         */
        private IView findViewByName(List<IView> allViews, String viewName) {
            return allViews
                    .stream()
                    .filter(v -> Objects.equals(v.getName(), viewName))
                    .findAny()
                    .orElse(null);
        }

        /**
         * Loads the repository copy of the workbook with live connections skipped, renders a
         * thumbnail per view and persists them, then deletes the workbook copy and every thumbnail
         * file.
         */
        @VisibleForTesting
        @SuppressWarnings("PMD.AssignmentInOperand")
        public void refreshThumbnailsForWorkbook(IWorkbook workbook, boolean isUserSpecific) throws Exception {
            File repoFile;
            // We need to collect the path of every thumb so we can delete it later,
            // so we will use a list with the repo file as the first index
            List<File> deleteList = new ArrayList<>();
            // An empty workbook returns before any file is fetched, so nothing needs deleting.
            List<IView> allViews = workbook.getViews();
            if (allViews.isEmpty()) {
                return;
            }
            try {
                // Added to the delete list right after fetching so the copy is removed even if
                // setup or loading fails.
                repoFile = m_workbookService.getWorkbookFile(workbook.getId());
                deleteList.add(repoFile);
                // Private protocol pools with no user override or keychain override.
                setupSessionForWorkbook(workbook, false, null, true /* usePrivateProtocolPools */);
                setEnableLazyConnections();
                setSkipLiveConnections(true);
                setLoadingDatasourceWithLazyConnection();
                loadWorkbook(repoFile.getAbsolutePath(), workbook, null);
                // Asks the session to render thumbnails, as the user when isUserSpecific is true.
                PublishedViewVector views = getVqlSession().ComputeView(isUserSpecific, true, true);
                Map<IView, String> viewThumbnailPathPairs = new HashMap<>();
                for (int i = 0; i < views.size(); i++) {
                    IView associatedView = findViewByName(allViews, views.get(i).getViewName());
                    // Views produced by the session with no matching workbook view are skipped,
                    // and their thumbnail files are not added to the delete list.
                    if (associatedView != null) {
                        File thumbFile = new File(views.get(i).getThumbnailPath());
                        deleteList.add(thumbFile);
                        viewThumbnailPathPairs.put(associatedView, thumbFile.getAbsolutePath());
                    }
                }
                // Persisting happens before the finally block deletes the thumbnail files, so the
                // service must have read them by the time it returns.
                m_workbookService.persistThumbnailsToViews(viewThumbnailPathPairs, workbook.getId());
            } finally {
                // Deletion results are not checked; a file that fails to delete stays behind
                // silently.
                for (File doomed : deleteList) {
                    doomed.delete();
                }
            }
        }

        /**
         * Builds native export parameters from the request; page orientation, page size and
         * watermark margin are only set when the request provides them.
         */
        @VisibleForTesting
        public DoExportParams createDoExportActionParams(ExportViewToFileParams params, String layoutId, boolean enableWatermarks) {
            DoExportParams exportParams = new DoExportParams();
            exportParams.setExportPath(params.file.getAbsolutePath());
            exportParams.setEnableWatermarks(enableWatermarks);
            exportParams.setDataExportFormat(params.dataExportFormat);
            exportParams.setLayoutId(layoutId);
            exportParams.setType(params.doExportType);
            if (params.pageOrientation != null) {
                exportParams.setPageOrientation(params.pageOrientation);
            }

            if (params.pageSizeOption != null) {
                exportParams.setPageSize(params.pageSizeOption);
            }

            // Without overrides, the overlay flag keeps the DoExportParams default.
            if (params.overrides != null) {
                if (params.overrides.watermarkMargin != null) {
                    exportParams.setWatermarkMargin(params.overrides.watermarkMargin);
                }
                exportParams.setShowOverlay(params.overrides.showOverlay);
            }
            return exportParams;
        }

        /**
         * Export the view in the session to the file defined in params.
         *
         * Generate a new layoutId or use one provided in params.
         */
        private ExportViewToFileResult doExportAction(ExportViewToFileParams params)
                throws NonTransientSheetException, MissingDataException {

            // A provided layout id skips reloading the workbook; evaluateDataAlert uses this to
            // export from the session it already configured.
            String layoutId = params.layoutId;
            if (Strings.isNullOrEmpty(layoutId)) {
                layoutId = configureVqlSessionForView(params);
            }

            // Watermarks are turned on or off by the watermark setting in the app config, not per
            // request.
            DoExportParams exportParams = createDoExportActionParams(params, layoutId, m_app.getBool("vizqlserver.watermark.enable"));
            // Runs the native export, writing to params.file.
            DoExportResult exportResult = getVqlSession().DoExport(exportParams);
            ExportViewToFileResult result = new ExportViewToFileResult();

            result.hasUserReferences = exportResult.getHasUserReferences();
            result.croppedHeight = exportResult.getCroppedHeight();
            result.croppedWidth = exportResult.getCroppedWidth();
            // Recorded only after DoExport returns, so a failed export records no usage event.
            WorkbookSessionRenderingService.this.recordDoExport(params.view.getWorkbookId(), params.view.getSiteId(), params.doExportType);

            return result;
        }

        /**
         * Loads the workbook for the initial view without configuring any sheet, then records a
         * workbook export of the given type.
         */
        public void establishWorkbookSession(IView initialView,
                                             ExportViewParamsOptions exportViewParamsOptions)
                                             throws Exception {
            ViewParams params = new ViewParams(initialView, exportViewParamsOptions.locale, exportViewParamsOptions.language);
            prepareTempWorkbook(params);
            // A null type fails in recordWorkbookExport's switch with NullPointerException after
            // the workbook has loaded.
            WorkbookSessionRenderingService.this.recordWorkbookExport(initialView.getWorkbookId(), initialView.getSiteId(), exportViewParamsOptions.type);
        }

        /**
         * Configures each view in turn in the already loaded session and collects
         * NonTransientSheetException instead of stopping at the first one.
         */
        public void configureViewsForWorkbook(IUser user,
                                              List<IView> viewsInWorkbook,
                                              ExportViewParamsOptions viewParamsOptions,
                                              boolean throwIfNotTransient) throws Exception {

            // Cleared as soon as any view configures without that exception.
            boolean allViewsNonTransient = true;
            NonTransientSheetException exception = null;

            for (IView view : viewsInWorkbook) {
                m_logger.debug("Configuring view {}", view.getName());
                ViewParams params = new ViewParams(view, user, true, viewParamsOptions);
                // Lets the native call reject sheets that are not transient, which this loop then
                // collects.
                params.throwIfNotTransient = throwIfNotTransient;
                try {
                    // Only configureForView runs per view; the workbook is not reloaded here, so
                    // the caller must have loaded it first.
                    configureForView(params);
                    allViewsNonTransient = false;
                } catch (NonTransientSheetException ntse) {
                    // The first failure becomes the thrown exception and later ones are attached
                    // as suppressed.
                    if (exception == null) {
                        exception = ntse;
                    } else {
                        exception.addSuppressed(ntse);
                    }
                }
            }
            // Throws only if every view failed; e.g. three views with two failures and one success
            // throw nothing, while an empty list throws nothing either.
            if (allViewsNonTransient && !viewsInWorkbook.isEmpty() && exception != null) {
                throw exception;
            }
        }

        /**
         * A null list is a no-op; each customized view's view is looked up by id and its text is
         * set on the sheet with that view's name.
         */
        public void setCustomizedViewSettings(IAuthenticatedUser user, List<ICustomizedView> customizedViews) {
            // An empty list also does nothing, as the loop never runs.
            if (customizedViews == null) {
                return;
            }

            for (ICustomizedView customizedView : customizedViews) {
                IView view = m_workbookService.findViewById(user, customizedView.getViewId());
                setCVParams(customizedView, null, view.getName());
            }
        }

        /**
         * Passes the sheet names straight to the native session.
         */
        public void setSessionSheetsPublished(TStringVector sheetNames) {
            getVqlSession().SetSessionSheetsPublished(sheetNames);
        }

        /**
         * Loads and configures the view, then forces the layout to bring its world up to date,
         * which runs its queries.
         */
        public void executeQueriesForView(ViewParams params) throws Exception {
            String layoutId = configureVqlSessionForView(params);
            // This will force the VQL session to run the layout and fire all queries
            IDashboardImage layout = getVqlSession().GetLayoutReference(layoutId);
            layout.EnsureWorldIsUpToDate();
        }

        /**
         * The layout id must come from configuring a view in this same session.
         */
        public boolean isLayoutUserSpecific(String layoutId) {
            IDashboardImage layout = getVqlSession().GetLayoutReference(layoutId);
            return layout.IsUserSpecific();
        }

        /**
         * A customized view takes precedence over a shared view; when both are null this does
         * nothing.
         */
        private void setCVParams(ICustomizedView cv, SharedView sv, String sheetName) {
            if (null != cv || null != sv) {
                String cvText = null;

                if (null != cv) {
                    cvText = m_customizedViewDataService.getCustomizedViewText(cv);
                    // The custom view id attribute is only set for a customized view, not for a
                    // shared view.
                    getVqlSession().SetSheetAttribute(sheetName, "CURRENT_CUSTOM_VIEW_ID", String.valueOf(cv.getId()));
                } else {
                    cvText = sv.getBigText().getTxt();
                }

                // The transient session is told to apply customized views before the null checks
                // below run.
                getVqlSession().AsTransientSession().SetApplyCustomizedView(true);

                // A null sheet name or null custom view text throws NullPointerException here,
                // before the CV data attribute is set.
                Preconditions.checkNotNull(sheetName, "sheet name is null");
                Preconditions.checkNotNull(cvText, "custom view text is null");

                getVqlSession().SetSheetAttribute(sheetName, "CV_DATA", cvText);
            }
        }

        /**
         * The order matters: the workbook must be loaded before customized-view attributes can be
         * set on its sheet, and both before the view is configured.
         */
        private String configureVqlSessionForView(ViewParams params) throws MissingDataException, ExportViewException, NonTransientSheetException {
            prepareTempWorkbook(params);
            setCVParams(params.cv, params.sv, params.sheetName);
            return configureForView(params);
        }

        /**
         * Applies timeout, language and locale, sets up the session for the view's workbook as the
         * user, then loads a temporary copy of the workbook file.
         */
        private void prepareTempWorkbook(ViewParams params) throws MissingDataException {
            IWorkbook workbook = params.view.getWorkbook();

            setTimeout(params.timeout);
            setLanguageCode(params.language);
            setLocaleCode(params.locale);

            // User override is on, keychain override is none and private protocol pools are off.
            setupSessionForWorkbook(workbook, true /* userOverride */, null /* keychainOverride */, false /* usePrivateProtocolPools */);
            if (params.enableLazyConnections) {
                setEnableLazyConnections();
                setLoadingDatasourceWithLazyConnection();

                // Live connections are skipped unless data is being refreshed; e.g. refreshData
                // false gives skip true.
                boolean shouldSkipLiveConnections = !params.refreshData;
                setSkipLiveConnections(shouldSkipLiveConnections);
            }

            // Declared outside the try so the finally block can delete the copy even when loading
            // fails.
            File workbookFile = null;
            try {
                workbookFile = m_workbookService.getWorkbookFile(workbook.getId());
                loadWorkbook(workbookFile.getAbsolutePath(), workbook, params.minDataTime);
            } finally {
                // Null when fetching the file failed, in which case there is nothing to delete.
                if (workbookFile != null) {
                    FileUtils.deleteQuietly(workbookFile);
                }
            }
        }

        /**
         * Maps ViewParams onto the native configure call and returns the layout id it produces.
         */
        private String configureForView(ViewParams params) throws NonTransientSheetException {
            ConfigureForViewParams configureForViewParams = new ConfigureForViewParams();
            configureForViewParams.setSheetName(params.sheetName);
            configureForViewParams.setRefreshData(params.refreshData);
            configureForViewParams.setUseDeviceSpecificDashboards(params.useDeviceSpecificDashboards);
            configureForViewParams.setHeight(params.height);
            configureForViewParams.setWidth(params.width);
            // Only a non-default device type sends a device name.
            if (params.deviceType != null && params.deviceType != IDataAlert.DeviceType.Default) {
                configureForViewParams.setDeviceTypeName(params.deviceType.getName());
            }
            configureForViewParams.setThrowIfNotTransient(params.throwIfNotTransient);
            configureForViewParams.setPixelRatio(params.pixelRatio);
            // Null query parameters become an empty string.
            configureForViewParams.setQueryParams(params.queryParams != null ? params.queryParams : "");
            configureForViewParams.setIsWorldIsUpToDate(params.worldIsUpToDate);

            try {
                String layoutId = getVqlSession().ConfigureForView(configureForViewParams);
                // Runs after ConfigureForView, so the cache timestamp applies to the configured
                // session.
                if (!params.refreshData) {
                    // Set a datasource cache timestamp so that we can use queries cached in VizQL
                    setSessionQueryCacheTS(params.minDataTime);
                }
                return layoutId;
            } catch (InvalidSheetIdException e) {
                m_logger.warn(e.getMessage());
                throw new ExportViewException(e.getMessage(), ExportViewException.Cause.Internal, e);
            } catch (NonTransientSheetException e) {
                m_logger.warn(e.getMessage());
                throw e;
            }
        }
    }

    /**
     * Maps the export type to a usage event: PNG, PDF and CSV get their own events, and any other
     * value, including NON_DOEXPORT_TYPE, gets the generic view-print event.
     */
    private void recordDoExport(int workbookId, int siteId, int doExportType) {
        ContentUsageEventType eventType;

        if (doExportType == DoExportType.PNG) {
            eventType = ContentUsageEventType.PRINT_WORKBOOK_VIEW_PNG;
        } else if (doExportType == DoExportType.PDF) {
            eventType = ContentUsageEventType.PRINT_WORKBOOK_VIEW_PDF;
        } else if (doExportType == DoExportType.CSV) {
            eventType = ContentUsageEventType.PRINT_WORKBOOK_DATA_CSV;
        } else {
            // Fallback for types without a dedicated event.
            eventType = ContentUsageEventType.PRINT_WORKBOOK_VIEW;
        }
        // Every call records exactly one workbook activity for the given site.
        m_contentUsageService.recordActivity(workbookId, ContentType.WORKBOOK, siteId, eventType);
    }

    /**
     * Maps the sheet export type to a usage event: PDF and PPTX have their own events, all other
     * types use the generic one.
     */
    private void recordWorkbookExport(int workbookId, int siteId, SheetExportType type) {
        ContentUsageEventType eventType;

        // Switching on a null type throws NullPointerException.
        switch (type) {
            case PDF:
                eventType = ContentUsageEventType.PRINT_WORKBOOK_VIEW_PDF;
                break;
            case PPTX:
                eventType = ContentUsageEventType.PRINT_WORKBOOK_VIEW_PPTX;
                break;
            default:
                eventType = ContentUsageEventType.PRINT_WORKBOOK_VIEW;
                break;
        }

        // Records one workbook activity on the given site for each call.
        m_contentUsageService.recordActivity(workbookId, ContentType.WORKBOOK, siteId, eventType);
    }

}

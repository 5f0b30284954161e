/*
 * Serves PDF and PowerPoint exports of a workbook's views, reusing a stored export when its
 * freshness time is after the caller's minimum generation time and otherwise rendering a new one
 * through VizExportService. The public entry points load the workbook and its default view, check
 * the export_image capability, pick the views to render, and then pass control to an export
 * routine. That routine looks up a matching cached record and either copies its file into a fresh
 * temp file or generates, stores and persists a new export. Files are kept either in an external
 * store obtained from the registry under "workbook_export", keyed by data id, or in the repository
 * service, keyed by storage id; records saved here set one locator and clear the other. cleanUp
 * removes expired and duplicate records in pages.
 */
package com.elverel.domain.vizexport;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.ExportFile;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.dataconnections.IWorkbookModificationService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vizexport.dao.IWorkbookExportDao;
import com.elverel.domain.vizexport.entity.WorkbookExport;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.repository.RepositoryException;
import com.elverel.model.repository.service.IRepositoryService;
import com.elverel.nativeapi.exceptions.NonTransientSheetException;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StopWatch;

@Service
public class WorkbookExportService implements IWorkbookExportService {
    private final IWorkbookExportDao m_workbookExportDao;
    private final IRepositoryService m_repositoryService;
    private final IWorkbookService m_workbookService;
    private final IWorkbookModificationService m_workbookModificationService;
    /**
     * Read on every call for two boolean flags: the content-modification check that lets rendering
     * fall back to the cache, and the user-reference optimization that decides whether a saved
     * record is shared.
     */
    private final IAppConfig m_app;
    /**
     * Supplies the optional "workbook_export" store; when getAccess returns null, every read,
     * write and delete here falls back to the repository service.
     */
    private final IRegistry m_registry;
    private final IAuthorizationService m_authorizationService;

    @Autowired
    public WorkbookExportService(
            IRepositoryService repositoryService,
            IWorkbookExportDao workbookExportDao,
            IAppConfig appConfig,
            IWorkbookModificationService workbookModificationService,
            IRegistry registry,
            IWorkbookService workbookService,
            IAuthorizationService authorizationService) {
        m_repositoryService = repositoryService;
        m_workbookExportDao = workbookExportDao;
        m_app = appConfig;
        m_workbookModificationService = workbookModificationService;
        m_registry = registry;
        m_workbookService = workbookService;
        m_authorizationService = authorizationService;
    }

    /**
     * Field-injected rather than passed to the constructor; it does the actual rendering of the
     * PDF and PPTX files into the temp files created here.
     */
    @Autowired
    public VizExportService m_vizExportService;

    private static Logger s_logger = LoggerFactory.getLogger(WorkbookExportService.class);

    /**
     * Page size for cleanUp; a page that comes back full is taken to mean more rows may remain, so
     * the query repeats.
     */
    private static final int MAX_PAGE = 500;

    /**
     * Resolves each id through the workbook service in list order; a null id list gives an empty
     * list, and a repeated id gives a repeated view.
     */
    private List<ICustomizedView> getCustomizedViews(IAuthenticatedUser authUser, List<Integer> customizedViewIds) {
        List<ICustomizedView> customizedViews = new ArrayList<>();
        if (customizedViewIds != null) {
            for (Integer customizedViewId : customizedViewIds) {
                customizedViews.add(m_workbookService.getCustomizedView(authUser, customizedViewId));
            }
        }
        return customizedViews;
    }

    /**
     * Throws PermissionDeniedException unless the user holds export_image on the workbook itself;
     * both entry points that take a luid call this before choosing views.
     */
    private void checkUserExportWorkbookPermission(IAuthenticatedUser authUser, IWorkbook workbook) {
        if (!m_authorizationService.userHasCapabilityForContent(authUser.getUserId(),
                AuthorizableType.WORKBOOK, workbook.getId(), Cap.export_image)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    String.format("User %s is unauthorized to export workbook %s to PDF/PowerPoint.",
                            authUser.getUserId(), workbook.getId()));
        }
    }

    /**
     * When the workbook displays tabs, every view the workbook service returns for this user is
     * rendered, with no per-view check here. Otherwise only the initial view is rendered, and the
     * user must also hold export_image on that view.
     */
    private List<IView> getViewsToRender(IAuthenticatedUser authUser, IWorkbook workbook,
            IView initialView) {
        List<IView> viewsToRender = new ArrayList<>();
        if (workbook.getDisplayTabs()) {
            viewsToRender.addAll(m_workbookService.getViewsForWorkbook(authUser, workbook.getId()));
        } else {
            if (!m_authorizationService.userHasCapabilityForContent(authUser.getUserId(),
                    AuthorizableType.VIEW, initialView.getId(), Cap.export_image)) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        String.format("User %s is unauthorized to export the default view %s of workbook %s to PDF/PowerPoint",
                                authUser.getUserId(), initialView.getId(), workbook.getId()));
            }
            viewsToRender.add(initialView);
        }
        return viewsToRender;
    }

    @Instrumented("service.workbookexport.getWorkbookViewsAsPdf")
    @Override
    public ExportFile getWorkbookViewsAsPdf(IAuthenticatedUser authUser, Integer workbookId,
            List<Integer> customizedViewIds, List<IView> viewsInWorkbook,
            IView initialView, Date minGenerationTime, Locale locale, String language,
            String pageSize, String pageLayout, boolean hasFilteredViews) {
        // Unlike the luid-based methods, the caller supplies the views and no permission check
        // runs here. Customized views are resolved inside the lambda, so failures while resolving
        // them also pass through runAndProcessErrors.
        return VizExportErrorUtils.runAndProcessErrors(() -> privateExportWorkbookToPdf(
                authUser, workbookId, getCustomizedViews(authUser, customizedViewIds),
                viewsInWorkbook, initialView, minGenerationTime, locale, language,
                pageSize, pageLayout, hasFilteredViews));
    }

    @Instrumented("service.workbookexport.getWorkbookAsPdf")
    @Override
    public ExportFile getWorkbookAsPdf(IAuthenticatedUser authUser, String workbookLuid,
            List<Integer> customizedViewIds,
            Date minGenerationTime, Locale locale, String language, String pageSize,
            String pageLayout) throws Exception {
        // Errors here propagate directly rather than through VizExportErrorUtils, and
        // hasFilteredViews is always false for this path.
        IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
        IView initialView = m_workbookService.getDefaultView(authUser, workbook.getId());
        // The default view is loaded before the check because getViewsToRender needs it when tabs
        // are hidden.
        checkUserExportWorkbookPermission(authUser, workbook);
        List<IView> viewsToRender = getViewsToRender(authUser, workbook, initialView);
        return privateExportWorkbookToPdf(authUser, workbook.getId(),
                getCustomizedViews(authUser, customizedViewIds), viewsToRender, initialView,
                minGenerationTime, locale, language, pageSize, pageLayout, false);
    }

    @Instrumented("service.workbookexport.getWorkbookAsPowerPoint")
    @Override
    public ExportFile getWorkbookAsPowerPoint(IAuthenticatedUser authUser, String workbookLuid,
            Date minGenerationTime, Locale locale, String language, String requestUrl)
            throws Exception {
        IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
        IView initialView = m_workbookService.getDefaultView(authUser, workbook.getId());
        checkUserExportWorkbookPermission(authUser, workbook);
        List<IView> viewsToRender = getViewsToRender(authUser, workbook, initialView);
        // Construct the origin URL of the export
        String exportOriginUrl = m_workbookService.getWorkbookUrl(authUser, workbook.getId(),
                requestUrl);
        return exportWorkbookToPowerPoint(authUser, workbook.getId(), viewsToRender,
                initialView, minGenerationTime, locale, language, exportOriginUrl);
    }

    @VisibleForTesting
    public ExportFile privateExportWorkbookToPdf(IAuthenticatedUser authUser,
            Integer workbookId,
            List<ICustomizedView> customizedViews,
            List<IView> viewsInWorkbook,
            IView initialView,
            Date minGenerationTime,
            Locale locale,
            String language,
            String pageSize,
            String pageLayout,
            boolean hasFilteredViews)
            throws Exception {

        // Wraps the raw locale and language; their getCode() values key both the cache lookup and
        // the record saved after generation.
        LocaleCode localeCode = new LocaleCode(locale);
        LanguageCode languageCode = new LanguageCode(language);
        return exportWorkbookToPdf(authUser, workbookId, customizedViews, viewsInWorkbook,
                initialView, minGenerationTime, localeCode, languageCode, pageSize,
                pageLayout, hasFilteredViews);
    }

    private ExportFile exportWorkbookToPdf(IAuthenticatedUser authUser,
            Integer workbookId,
            List<ICustomizedView> customizedViews,
            List<IView> viewsInWorkbook,
            IView initialView,
            Date minGenerationTime,
            LocaleCode locale,
            LanguageCode language,
            String pageSize,
            String pageLayout,
            boolean hasFilteredViews)
            throws Exception {

        // Times the whole request, cache hit or not; the elapsed milliseconds go into the single
        // log line written on each successful path.
        StopWatch sw = new StopWatch();
        sw.start();

        // Customized view ids are serialized as a sorted comma list, so the same set of views
        // given in any order matches the same cached record.
        WorkbookExport workbookExport = findNewestWorkbookExport(workbookId, authUser, pageSize,
                pageLayout, locale, language, hasFilteredViews,
                serializeCustomizedViewIds(customizedViews));
        IAccess access = m_registry.getAccess("workbook_export");
        // The temp file is created before the try; any exception inside deletes it and rethrows,
        // so the caller only ever receives a file that was filled successfully.
        File file = File.createTempFile("pdfexport", ".pdf");
        try {

            // Check if the freshness_verified_at time is sufficiently recent
            if (isExportNewEnough(workbookExport, minGenerationTime)) {
                // Fetch the file from external storage if appropriate
                if (access != null && workbookExport.getDataId() != null) {
                    // A false return from the external store becomes an IllegalArgumentException
                    // naming the data id, which the outer catch turns into a deleted temp file and
                    // a rethrow.
                    boolean fileWasRetrieved = access.copyFile(workbookExport.getDataId(), file);
                    if (!fileWasRetrieved) {
                        throw new IllegalArgumentException(String.format("%s does not exist",
                                workbookExport.getDataId()));
                    }
                } else {
                    // Used when there is no external store or the record has no data id; the
                    // stored file is copied into the temp file's path by its storage id.
                    m_repositoryService.getFile(file.getAbsolutePath(),
                            workbookExport.getDataStorageId());
                }
                sw.stop();
                createLogStatement("Workbook Export Cache Hit.", workbookId, authUser,
                        minGenerationTime, pageSize, pageLayout, sw.getLastTaskTimeMillis());
                // The returned time is the record's original generation time rather than now, so a
                // cache hit reports how old the content really is.
                return new ExportFile(file, workbookExport.getGeneratedAt(), workbookExport.isUserSpecific());
            }

            // Check if the workbook has been modified since the workbook export was generated
            boolean throwIfNotTransient = m_app
                    .getBool("vizqlserver.sheet_image_api.check_content_modification")
                    && workbookExport != null
                    && !m_workbookModificationService.hasModifiedWorkbookOrUpdatedDataConnections(
                        workbookId, workbookExport.getGeneratedAt());
            // We need to generate a new image, maybe
            try {
                // throwIfNotTransient is true only when the check flag is on, a cached record
                // exists, and neither the workbook nor its data connections changed since that
                // record was generated. The renderer receives it and may then throw
                // NonTransientSheetException, sending control to the catch below, which serves the
                // cached file instead of a new render.
                workbookExport = generateAndSaveWorkbookExport(workbookId, authUser, customizedViews,
                        viewsInWorkbook, initialView, locale, language, pageSize, pageLayout, file,
                        hasFilteredViews, throwIfNotTransient);
                sw.stop();
                createLogStatement("Workbook Export Generated.", workbookId, authUser,
                        minGenerationTime,
                        pageSize, pageLayout, sw.getLastTaskTimeMillis());
            } catch (NonTransientSheetException ex) {
                // We failed to generate an updated workbook, so let's return the cached version
                // after updating its freshness_verified_at
                updateFreshnessVerifiedAt(workbookExport);

                // Fetch the file from external storage if appropriate
                if (access != null && workbookExport.getDataId() != null) {
                    // Same retrieval as the fresh-hit branch, applied to the record just
                    // re-stamped, so the caller receives the previously generated file.
                    boolean fileWasRetrieved = access.copyFile(workbookExport.getDataId(), file);
                    if (!fileWasRetrieved) {
                        throw new IllegalArgumentException(String.format("%s does not exist",
                                workbookExport.getDataId()));
                    }
                } else {
                    m_repositoryService.getFile(file.getAbsolutePath(),
                            workbookExport.getDataStorageId());
                }
                sw.stop();
                createLogStatement("Workbook Exports Cache Hit. Data not updated.", workbookId,
                        authUser, minGenerationTime,
                        pageSize, pageLayout, sw.getLastTaskTimeMillis());
            }
            // workbookExport is either the newly persisted record or the cached one whose
            // freshness time was just moved to now.
            return new ExportFile(file, workbookExport.getGeneratedAt(), workbookExport.isUserSpecific());
        } catch (Exception e) {
            // Removes the partly written or empty temp file on any failure before the exception
            // goes back to the caller.
            file.delete();
            throw e;
        }
    }

    private WorkbookExport findNewestWorkbookExport(Integer workbookId,
            IAuthenticatedUser user,
            String pageSize,
            String pageLayout,
            LocaleCode locale,
            LanguageCode language,
            boolean hasFilteredViews,
            String customizedViews) {
        // A serialized list longer than 255 characters skips the lookup and returns null, which
        // the caller treats as a miss; a long list of customized view ids therefore always leads
        // to a render attempt.
        if (customizedViews != null && customizedViews.length() > 255) {
            s_logger.info("Skipping cache as custom views string length exceeds 255:% {}",
                customizedViews.length());
            return null;
        }

        // Matches on user, workbook, page size, layout, locale code, language code, the filtered
        // flag and the serialized ids; a null result is a cache miss.
        return m_workbookExportDao.getWorkbookGeneratedPdfForUser(user.getUserId(), workbookId,
                pageSize, pageLayout, locale.getCode(), language.getCode(), hasFilteredViews,
                customizedViews);
    }

    /**
     * Null or empty input gives null, so requests without customized views match records stored
     * with null. Ids are sorted in natural order before being turned into text, so integer ids 10
     * and 9 give "9,10", not "10,9".
     */
    public static String serializeCustomizedViewIds(List<ICustomizedView> customizedViews) {
        if (customizedViews == null || customizedViews.size() == 0) {
            return null;
        }

        return customizedViews.stream().map(cv -> cv.getId()).sorted().map(
                id -> String.valueOf(id)).collect(Collectors.joining(","));
    }

    /**
     * Strictly after: a record verified at 10:00:05 against a minimum of 10:00:00 is a hit, while
     * equal times miss. A null minimum generation time never counts as fresh, so such requests
     * always try to render.
     */
    private boolean isExportNewEnough(WorkbookExport export, Date minGenerationTime) {
        return export != null && minGenerationTime != null
                && export.getFreshnessVerifiedAt().after(minGenerationTime);
    }

    private void createLogStatement(String description, Integer workbookId,
            IAuthenticatedUser user,
            Date minGenerationTime,
            String pageSize,
            String pageLayout,
            long taskTimeInMillis) {
        // %tc prints the full date and time of the minimum generation time, and prints null when
        // it is absent; PowerPoint calls pass null page size and layout, which print the same way.
        String logStatement = String.format(
                "%s UserId:%d, WorkbookId:%d, MinGenerationTime:%tc,"
                +
                " PageSize:%s, PageLayout:%s, time(millis):%d",
                description,
                user.getUserId(),
                workbookId,
                minGenerationTime,
                pageSize,
                pageLayout,
                taskTimeInMillis);
        s_logger.info(logStatement);
    }

    private WorkbookExport generateAndSaveWorkbookExport(
            Integer workbookId,
            IAuthenticatedUser authUser,
            List<ICustomizedView> customizedViews,
            List<IView> viewsInWorkbook,
            IView initialView,
            LocaleCode locale,
            LanguageCode language,
            String pageSize,
            String pageLayout,
            File workbookExportFile,
            boolean hasFilteredViews,
            boolean throwIfNotTransient)
            throws Exception {
        // The renderer writes into the given temp file and returns an ExportFile whose
        // user-specific flag decides below whether the saved record is shared.
        ExportFile exportFile = m_vizExportService.exportWorkbookToPdfFile(
            authUser, customizedViews, viewsInWorkbook, initialView, locale, language, pageSize,
            pageLayout, workbookExportFile, throwIfNotTransient);

        // The generation time is taken after rendering finishes, so the stored time follows the
        // render rather than preceding it.
        return saveWorkbookExportResult(workbookId, authUser, locale, language, pageSize, pageLayout,
                new Date(), exportFile, hasFilteredViews, WorkbookExportOptions.FileType.PDF,
                serializeCustomizedViewIds(customizedViews));
    }

    @Transactional(
            rollbackFor = Exception.class,
            readOnly = false,
            propagation = Propagation.REQUIRED
    )
    private WorkbookExport saveWorkbookExportResult(
            Integer workbookId, IAuthenticatedUser authUser, LocaleCode locale,
            LanguageCode language, String pageSize, String pageLayout, Date generatedAt,
            ExportFile exportFile, boolean hasFilteredViews, WorkbookExportOptions.FileType fileType,
            String customizedViews)
            throws RepositoryException {

        boolean userRefOptimizationEnabled = m_app.getBool(
                "sheet_image.user_reference_optimization.enabled");
        // The record is stored without a user id only when no filtered views are involved, the
        // rendered file is not user-specific, and the optimization flag is on. For example, flag
        // on, no filtered views, not user-specific gives null; if any of the three fails, the
        // record is tied to the caller's user id.
        Integer generatedAsUserId = !hasFilteredViews && !exportFile.isUserSpecific()
                && userRefOptimizationEnabled ? null : authUser.getUserId();

        IAccess access = m_registry.getAccess("workbook_export");
        // The record also captures language, locale, file type, serialized customized views and
        // the caller's site id.
        WorkbookExport workbookExport = new WorkbookExport(language.getCode(), locale.getCode(),
                workbookId, "", fileType, customizedViews, authUser.getSiteId());
        workbookExport.setGeneratedAsUserId(generatedAsUserId);
        File workbookExportFile = exportFile.getExportFile();

        // With an external store, putFile returns the data id and the storage id is cleared;
        // otherwise the repository insert supplies the storage id and the data id is cleared. This
        // choice decides which branch later reads and cleanUp take for the record.
        if (access != null) {
            String dataId = access.putFile(workbookExportFile.getAbsoluteFile());
            workbookExport.setDataId(dataId);
            workbookExport.setDataStorageId(null);
        } else {
            long repoId = m_repositoryService.insertFile(workbookExportFile.getAbsolutePath(),
                    "WorkbookExport");
            workbookExport.setDataStorageId(repoId);
            workbookExport.setDataId(null);
        }
        // Both times start equal; only updateFreshnessVerifiedAt later moves the freshness time
        // forward without changing the generation time.
        workbookExport.setGeneratedAt(generatedAt);
        workbookExport.setFreshnessVerifiedAt(generatedAt);
        workbookExport.setPageOrientation(pageLayout);
        workbookExport.setPageSizeOption(pageSize);

        m_workbookExportDao.persist(workbookExport);
        return workbookExport;
    }

    @VisibleForTesting
    public ExportFile exportWorkbookToPowerPoint(IAuthenticatedUser authUser,
            Integer workbookId,
            List<IView> viewsInWorkbook,
            IView initialView,
            Date minGenerationTime,
            Locale locale,
            String language,
            String exportOriginUrl)
            throws Exception {

        LocaleCode localeCode = new LocaleCode(locale);
        LanguageCode languageCode = new LanguageCode(language);
        StopWatch sw = new StopWatch();
        sw.start();

        // PowerPoint records are looked up without page options or customized views and with the
        // filtered flag fixed to false.
        WorkbookExport workbookExport = findNewestWorkbookPowerPointExport(workbookId, authUser,
                localeCode, languageCode, false);
        IAccess access = m_registry.getAccess("workbook_export");
        // A separate .pptx temp file; it follows the same rule as the PDF path: it is deleted and
        // the exception rethrown on any failure.
        File file = File.createTempFile("powerpointexport", ".pptx");
        try {

            // Check if the freshness_verified_at time is sufficiently recent
            if (isExportNewEnough(workbookExport, minGenerationTime)) {
                // Fetch the file from external storage if appropriate
                if (access != null && workbookExport.getDataId() != null) {
                    boolean fileWasRetrieved = access.copyFile(workbookExport.getDataId(), file);
                    if (!fileWasRetrieved) {
                        throw new IllegalArgumentException(String.format("%s does not exist",
                                workbookExport.getDataId()));
                    }
                } else {
                    m_repositoryService.getFile(file.getAbsolutePath(),
                            workbookExport.getDataStorageId());
                }

                sw.stop();
                createLogStatement("Workbook PowerPoint Export Cache Hit.", workbookId, authUser,
                        minGenerationTime, null, null,
                        sw.getLastTaskTimeMillis());
                return new ExportFile(file, workbookExport.getGeneratedAt(), workbookExport.isUserSpecific());
            }

            // Check if the workbook has been modified since the workbook export was generated
            boolean throwIfNotTransient = m_app
                    .getBool("vizqlserver.sheet_image_api.check_content_modification")
                    && workbookExport != null
                    && !m_workbookModificationService.hasModifiedWorkbookOrUpdatedDataConnections(
                            workbookId, workbookExport.getGeneratedAt());

            // We need to generate a new image, maybe
            try {
                // Same fallback rule as the PDF path: throwIfNotTransient lets the renderer signal
                // that the cached record may be served after its freshness time is renewed.
                workbookExport = generateAndSaveWorkbookPowerPointExport(authUser, workbookId,
                        viewsInWorkbook, initialView, localeCode,
                        languageCode, file, throwIfNotTransient, exportOriginUrl);
                sw.stop();
                createLogStatement("Workbook PowerPoint Export Generated.", workbookId, authUser,
                        minGenerationTime,
                        null, null, sw.getLastTaskTimeMillis());
            } catch (NonTransientSheetException ex) {
                // We failed to generate an updated workbook, so let's return the cached version
                // after updating its freshness_verified_at
                updateFreshnessVerifiedAt(workbookExport);

                // Fetch the file from external storage if appropriate
                if (access != null && workbookExport.getDataId() != null) {
                    boolean fileWasRetrieved = access.copyFile(workbookExport.getDataId(), file);
                    if (!fileWasRetrieved) {
                        throw new IllegalArgumentException(String.format("%s does not exist",
                                workbookExport.getDataId()));
                    }
                } else {
                    m_repositoryService.getFile(file.getAbsolutePath(),
                            workbookExport.getDataStorageId());
                }

                sw.stop();
                createLogStatement("Workbook PowerPoint Export Cache Hit. Data not updated.",
                        workbookId, authUser, minGenerationTime,
                        null, null, sw.getLastTaskTimeMillis());
            }
            return new ExportFile(file, workbookExport.getGeneratedAt(), workbookExport.isUserSpecific());
        } catch (Exception e) {
            file.delete();
            throw e;
        }
    }

    private WorkbookExport findNewestWorkbookPowerPointExport(Integer workbookId,
            IAuthenticatedUser user, LocaleCode locale, LanguageCode language,
            boolean hasFilteredViews) {
        // A null result means no stored PowerPoint export matches this user, workbook, locale and
        // language.
        return m_workbookExportDao.getWorkbookGeneratedPowerpointForUser(user.getUserId(),
                workbookId, locale.getCode(), language.getCode(), hasFilteredViews);
    }

    private WorkbookExport generateAndSaveWorkbookPowerPointExport(
            IAuthenticatedUser authUser,
            Integer workbookId,
            List<IView> viewsInWorkbook,
            IView initialView,
            LocaleCode locale,
            LanguageCode language,
            File exportTempFile,
            boolean throwIfNotTransient,
            String exportOriginUrl)
            throws Exception {
        // Captured before rendering starts, so the stored generation time precedes the render,
        // unlike the PDF path.
        Date generationTime = new Date();
        ExportFile exportFile = m_vizExportService.exportWorkbookToPowerPointFile(authUser,
                viewsInWorkbook, initialView, locale, language, exportTempFile,
                throwIfNotTransient, exportOriginUrl);
        // Null page size and layout, no filtered views and no customized views mean PPTX records
        // are keyed only by user, workbook, locale and language.
        return saveWorkbookExportResult(workbookId, authUser, locale, language, null, null,
                generationTime, exportFile, false, WorkbookExportOptions.FileType.PPTX, null);
    }

    /**
     * Deletes old workbook exports, together with their stored files, and then
     * deletes old duplicate workbook exports, working in pages of MAX_PAGE entries.
     *
     * @param olderThan workbook exports older than this date are deleted
     */
    @Override
    public void cleanUp(Date olderThan) {
        // Each page is deleted before the next query, so re-querying with the same cutoff returns
        // the following rows. For example, 1,200 expired rows are removed in pages of 500, 500 and
        // 200, and the loop stops on the short page. With exactly 1,000 rows, a third query
        // returns an empty page and the loop ends after an empty delete.
        List<WorkbookExport> expired;
        do {
            expired = m_workbookExportDao.getOldWorkbookExports(olderThan, MAX_PAGE);
            deleteCacheEntryAndStorage(expired);
        } while (expired.size() == MAX_PAGE);

        List<WorkbookExport> duplicates;
        // The duplicate pass takes no date and runs only after the expired pass has finished,
        // paging the same way until a page returns fewer than MAX_PAGE rows.
        do {
            duplicates = m_workbookExportDao.getOldDuplicateWorkbookExports(MAX_PAGE);
            deleteCacheEntryAndStorage(duplicates);
        } while (duplicates.size() == MAX_PAGE);
    }

    @Transactional(
            rollbackFor = Exception.class,
            readOnly = false,
            propagation = Propagation.REQUIRED)
    private void deleteCacheEntryAndStorage(List<WorkbookExport> workbookExports) {
        // Storage ids are collected only for records whose file lives in the repository, meaning
        // there is no external store or no data id; every record id is collected.
        List<Long> storageIdsToDestroy = new ArrayList<>();
        List<Integer> workbookExportIdsToDestroy = new ArrayList<>();

        IAccess access = m_registry.getAccess("workbook_export");
        for (WorkbookExport workbookExport : workbookExports) {
            if (access == null || workbookExport.getDataId() == null) {
                storageIdsToDestroy.add(workbookExport.getDataStorageId());
            }
            workbookExportIdsToDestroy.add(workbookExport.getId());
        }

        // Records are deleted first and their repository files afterwards; both lists may be empty
        // when a page returns no rows.
        m_workbookExportDao.deleteAllByIds(workbookExportIdsToDestroy);
        m_repositoryService.deleteList(storageIdsToDestroy);
    }

    @Transactional(
            rollbackFor = Exception.class,
            readOnly = false,
            propagation = Propagation.REQUIRED
    )
    private void updateFreshnessVerifiedAt(WorkbookExport workbookExport) {
        // Stamping now means later requests whose minimum generation time is earlier than this
        // moment get a cache hit without rendering again.
        workbookExport.setFreshnessVerifiedAt(new Date());
        m_workbookExportDao.merge(workbookExport);
    }
}

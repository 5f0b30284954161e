package com.elverel.domain.vizexport;

import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.ExportFile;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vizexport.commands.ExportCrosstabCommands;
import com.elverel.domain.vizexport.commands.ExportCrosstabToExcelParams;
import com.elverel.domain.vizexport.commands.ExportFileResult;
import com.elverel.domain.vizexport.commands.ExportPdfCommands;
import com.elverel.domain.vizexport.commands.ExportPdfOptionsResult;
import com.elverel.domain.vizexport.commands.PowerPointExportCommands;
import com.elverel.domain.vizexport.commands.PowerPointExportParams;
import com.elverel.domain.vizexport.commands.sheetcollection.GetSheetIdentifierForSheetNameParams;
import com.elverel.domain.vizexport.commands.sheetcollection.SheetCollectionCommands;
import com.elverel.domain.vizexport.exceptions.ExportViewException;
import com.elverel.domain.vizexport.exceptions.InvalidViewException;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;
import com.elverel.nativeapi.dll.IDashboardImage;
import com.elverel.nativeapi.dll.ServerTempFilePtr;
import com.elverel.nativeapi.dll.TStringVector;
import com.elverel.nativeapi.dll.VQLSessionPtr;
import com.elverel.nativeapi.exceptions.NonTransientSheetException;
import com.elverel.nativeapi.session.IVqlSessionId;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StopWatch;

/**
 * The VizExportService class, which exports a visualization to PDF, PowerPoint, or Excel.
 */
@Component
public class VizExportService implements IVizExportService {
    /**
     * Parameters required for exporting view to powerpoint
     */

    private static final int DEFAULT_POWERPOINT_IMAGE_WIDTH  = 1600;
    /**
     * 1600 by 900 is a 16:9 slide image. The PowerPoint options constructor takes height before
     * width, so swapping these arguments would still compile.
     */
    private static final int DEFAULT_POWERPOINT_IMAGE_HEIGHT = 900;

    /**
     * This field is injected after construction, unlike the final fields below, so the constructor
     * must not use it.
     */
    @Autowired
    private WorkbookSessionRenderingService m_workbookSessionRenderingService;
    private final IAuthorizationService     m_authorizationService;
    private final ExportCrosstabCommands    m_exportCrosstabCommands;
    private final ExportPdfCommands         m_exportPdfCommands;
    private final PowerPointExportCommands  m_powerPointExportCommands;
    private final SheetCollectionCommands   m_sheetCollectionCommands;
    private static final Logger             LOGGER = LoggerFactory.getLogger(VizExportService.class);

    @Autowired
    public VizExportService(
            IAuthorizationService authorizationService,
            ExportCrosstabCommands exportCrosstabCommands,
            ExportPdfCommands exportPdfCommands,
            PowerPointExportCommands powerPointExportCommands,
            SheetCollectionCommands sheetCollectionCommands) {
        m_authorizationService = authorizationService;
        m_exportCrosstabCommands = exportCrosstabCommands;
        m_exportPdfCommands = exportPdfCommands;
        m_powerPointExportCommands = powerPointExportCommands;
        m_sheetCollectionCommands = sheetCollectionCommands;
    }

    /**
     * Exports an entire workbook to a PDF file.
     *
     * @param authUser The authenticated user exporting this workbook.
     * @param customizedViews Customized views for this workbook
     * @param viewsInWorkbook The views needed to be added to the session and published for this workbook
     * @param initialView The initial view used for setting up this workbook session
     * @param localeCode The locale code in which to render the workbook.
     * @param languageCode The language code in which to render the workbook.
     * @param pageSize The size of the page.
     * @param pageLayout The page layout of the PDF.
     * @param exportTempFile The file to be written to.
     * @param throwIfNotTransient Whether to throw an exception if the view is not transient.
     * @return ExportFile The Generated file.
     * @throws Exception exception
     */
    @Override
    public ExportFile exportWorkbookToPdfFile(
            IAuthenticatedUser authUser,
            List<ICustomizedView> customizedViews,
            List<IView> viewsInWorkbook,
            IView initialView,
            LocaleCode localeCode,
            LanguageCode languageCode,
            String pageSize,
            String pageLayout,
            File exportTempFile,
            boolean throwIfNotTransient)
            throws Exception {

        // Taken before the session work starts, so it records when the export was requested rather
        // than when it finished.
        Date generationTime = new Date();

        // The session action is closed on both success and failure. The server temp file is
        // reached through this session, so the copy into exportTempFile has to happen inside this
        // block.
        try (WorkbookSessionRenderingService.SessionAction sessionAction =
                     m_workbookSessionRenderingService.newSessionAction(authUser)) {
            WorkbookSessionRenderingService.ExportViewParamsOptions pdfExportViewParamsOptions =
                    new WorkbookSessionRenderingService.ExportViewParamsOptions(localeCode, SheetExportType.PDF,
                            languageCode);

            // The session must be established first; the customized view settings, the view
            // configuration and the published sheet list all act on it, in that order.
            sessionAction.establishWorkbookSession(initialView, pdfExportViewParamsOptions);
            sessionAction.setCustomizedViewSettings(authUser, customizedViews);
            sessionAction.configureViewsForWorkbook(
                    authUser.getUser(), viewsInWorkbook, pdfExportViewParamsOptions, throwIfNotTransient);
            // Sheets are published by view name, in list order.
            sessionAction.setSessionSheetsPublished(getSheetNames(viewsInWorkbook));

            // Options are read from the session and then overwritten with the caller's page size
            // and layout before the export command runs.
            ExportPdfOptionsResult exportOptions = getPdfExportOptions(sessionAction.getSessionId());
            processPdfExportOptions(exportOptions, pageSize, pageLayout);

            ExportFileResult exportFileResult = getPdfExportServer(sessionAction.getSessionId(), exportOptions);
            copyServerTempFile(sessionAction, exportFileResult, "workbookPdf", exportTempFile.toPath());

            return new ExportFile(exportTempFile, generationTime, exportFileResult.exportResult.hasUserSpecificContent);
        } catch (Exception e) {
            LOGGER.warn("Failed to export workbook to PDF file.");
            throw e;
        }
    }

    /**
     * Keeps list order and duplicate names; an empty list gives an empty vector.
     */
    private static TStringVector getSheetNames(List<IView> viewsInWorkbook) {
        TStringVector sheetNames = new TStringVector();
        for (IView view : viewsInWorkbook) {
            sheetNames.add(view.getName());
        }
        return sheetNames;
    }

    private ExportPdfOptionsResult getPdfExportOptions(IVqlSessionId vqlSessionId) {
        LOGGER.debug("Retrieving PDF export options");
        return m_exportPdfCommands.getExportPdfOptions(vqlSessionId);
    }

    /**
     * Sets the page-level values first, then passes the same values on so the selected dashboards
     * and sheets match them.
     */
    private static void processPdfExportOptions(ExportPdfOptionsResult exportOptions,
                                                String pageSize,
                                                String pageLayout) {
        exportOptions.setPageSize(pageSize);
        exportOptions.setPageLayout(pageLayout);

        // Select and update dashboard and sheet options.
        exportOptions.selectAndUpdateSheets(pageSize, pageLayout);
    }

    private ExportFileResult getPdfExportServer(IVqlSessionId vqlSessionId, ExportPdfOptionsResult exportOptions) {
        LOGGER.debug("Exporting workbook to PDF");
        return m_exportPdfCommands.exportPdfServer(vqlSessionId, exportOptions);
    }

    /**
     * Exports an entire workbook to a PowerPoint file.
     *
     * @param authUser The authenticated user exporting this workbook.
     * @param viewsInWorkbook The views needed to be added to the session and published for this workbook
     * @param initialView The initial view used for setting up this workbook session
     * @param localeCode The locale code in which to render the workbook.
     * @param languageCode The language code in which to render the workbook.
     * @param exportTempFile The file to be written to.
     * @param throwIfNotTransient Whether to throw an exception if the view is not transient.
     * @param exportOriginUrl The URL that started the export.
     * @return ExportFile The generated file.
     * @throws Exception exception
     */
    @Override
    public ExportFile exportWorkbookToPowerPointFile(
            IAuthenticatedUser authUser,
            List<IView> viewsInWorkbook,
            IView initialView,
            LocaleCode localeCode,
            LanguageCode languageCode,
            File exportTempFile,
            boolean throwIfNotTransient,
            String exportOriginUrl)
            throws Exception {

        Date generationTime = new Date();

        try (WorkbookSessionRenderingService.SessionAction sessionAction =
                     m_workbookSessionRenderingService.newSessionAction(authUser)) {
            // Unlike the PDF options, this constructor takes the language before the export type,
            // and the height before the width.
            WorkbookSessionRenderingService.ExportViewParamsOptions powerPointViewParamsOptions =
                    new WorkbookSessionRenderingService.ExportViewParamsOptions(localeCode,
                languageCode,
                SheetExportType.PPTX,
                DEFAULT_POWERPOINT_IMAGE_HEIGHT,
                DEFAULT_POWERPOINT_IMAGE_WIDTH,
                true);

            sessionAction.establishWorkbookSession(initialView, powerPointViewParamsOptions);
            sessionAction.configureViewsForWorkbook(
                    authUser.getUser(), viewsInWorkbook, powerPointViewParamsOptions, throwIfNotTransient);

            // Prepare export command options for PowerPoint file
            PowerPointExportParams powerPointExportOptions = getPowerPointExportCommandParams(viewsInWorkbook, exportOriginUrl);

            LOGGER.debug("Calling Export Powerpoint server command");
            ExportFileResult exportFileResult =
                    m_powerPointExportCommands.getPowerPointExportServer(sessionAction.getSessionId(),
                            powerPointExportOptions);

            copyServerTempFile(sessionAction, exportFileResult, "workbookPowerPoint", exportTempFile.toPath());

            return new ExportFile(exportTempFile, generationTime, exportFileResult.exportResult.hasUserSpecificContent);
        } catch (Exception e) {
            LOGGER.warn("Failed to export workbook to PowerPoint file.");
            throw e;
        }
    }

    /**
     * selectedSheetIDs is filled with view names, one per view, in list order.
     */
    private PowerPointExportParams getPowerPointExportCommandParams(List<IView> viewsInWorkbook,
                                                                    String exportOriginUrl) {
        PowerPointExportParams powerPointExportOptions = new PowerPointExportParams();

        for (IView view : viewsInWorkbook) {
            powerPointExportOptions.selectedSheetIDs.add(view.getName());
        }

        powerPointExportOptions.exportOriginURL = exportOriginUrl;
        return powerPointExportOptions;
    }

    /**
     * Exporting crosstab data of a sheet along with applied filters to an excel file.
     * This code is needed here as it involves creation of sessions and loading views.
     *
     * @param params The parameters required to export the sheet.
     * @return the export result.
     * @throws IOException exception.
     * @throws InvalidViewException if the view does not contain any valid sheets.
     * @throws MissingDataException exception.
     * @throws NonTransientSheetException if an attempt to turn a non-transient sheet into a transient.
     */
    @Override
    public WorkbookSessionRenderingService.ExportViewToFileResult exportSheetToCrosstabExcelFile(
            WorkbookSessionRenderingService.ExportViewToFileParams params)
            throws IOException, InvalidViewException, MissingDataException, NonTransientSheetException {
        // The export runs as the service process user impersonating the user in params, not as the
        // calling thread's user.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        IAuthenticatedUser authUser = m_authorizationService.impersonateUser(serviceProcessUser, params.user.getId());

        try (WorkbookSessionRenderingService.SessionAction sessionAction =
                     m_workbookSessionRenderingService.newSessionAction(authUser)) {
            String layoutId = sessionAction.setupVQLSessionForView(
                    authUser.getUser(), params.view, params.throwIfNotTransient);
            // A view is resolved through its layout, and only the first sheet in that layout is
            // exported.
            String sheetName = getSheetNameFromLayoutId(sessionAction.getVqlSession(),
                    layoutId,
                    params.view.getName());
            LOGGER.debug("Calling GetSheetIdentifierForSheetName command");
            // The crosstab command takes a sheet identifier, so the sheet name is resolved to one
            // first.
            String sheetId = m_sheetCollectionCommands
                .getSheetIdentifierForSheetName(
                    sessionAction.getSessionId(),
                    new GetSheetIdentifierForSheetNameParams(sheetName))
                .sheetSimpleId;

            ExportCrosstabToExcelParams excelParams = new ExportCrosstabToExcelParams(sheetId);

            LOGGER.debug("Calling ExportCrosstabToExcelServer command");
            ExportFileResult exportFileResult =
                    m_exportCrosstabCommands.exportCrosstabToExcelServer(sessionAction.getSessionId(), excelParams);

            copyServerTempFile(sessionAction, exportFileResult, "sheetCrosstabExcel", params.file.toPath());

            return new WorkbookSessionRenderingService.ExportViewToFileResult(
                    exportFileResult.exportResult.hasUserSpecificContent);
        } catch (Exception e) {
            LOGGER.warn("Failed to export sheet to crosstab as Excel file.");
            throw e;
        }
    }

    /**
     * Throws InvalidViewException, naming the view, when the layout has no sheets; otherwise
     * returns the first sheet name.
     */
    private static String getSheetNameFromLayoutId(VQLSessionPtr vqlSession, String layoutId, String viewName)
            throws InvalidViewException {
        IDashboardImage dashboard = vqlSession.GetLayoutReference(layoutId);
        List<String> sheetNames = dashboard.GetViewNames();

        if (sheetNames.isEmpty()) {
            throw new InvalidViewException(String.format("%s does not contain any valid sheets", viewName));
        }

        return sheetNames.get(0);
    }

    private static void copyServerTempFile(WorkbookSessionRenderingService.SessionAction sessionAction,
                                           ExportFileResult exportFileResult,
                                           String fileType,
                                           Path tempFilePath) throws IOException {
        // A command result without an export result is reported as an Internal export failure, not
        // as an IOException.
        if (exportFileResult.exportResult == null) {
            throw new ExportViewException("No export result found", ExportViewException.Cause.Internal);
        }

        String resultKey = exportFileResult.exportResult.resultKey;
        ServerTempFilePtr tempFilePtr =
                sessionAction.getVqlSession().GetServerTempFileOwner().GetServerTempFile(resultKey, true);

        String logName = String.format("ExportFileCopy-%s", fileType);
        StopWatch stopWatch = new StopWatch(logName);
        stopWatch.start();
        // The destination file may already exist, and without REPLACE_EXISTING Files.copy would
        // fail with FileAlreadyExistsException.
        Files.copy(Paths.get(tempFilePtr.GetPath()), tempFilePath, StandardCopyOption.REPLACE_EXISTING);
        stopWatch.stop();
        // Read after stop(), so the logged time covers only the file copy.
        LOGGER.debug(String.format("%s time: %d ms", logName, stopWatch.getLastTaskTimeMillis()));
    }
}

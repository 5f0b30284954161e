/*
 * Turns a view, optionally with a customized view, into an export file. Each public export builds
 * an ExportViewToFileParams through newParams, which also creates the empty temporary file the
 * renderer writes into. It then adds size, PDF page or command options and hands the params to a
 * renderer. Images and PDFs go to WorkbookSessionRenderingService through export, and the crosstab
 * Excel goes to IVizExportService. Both paths delete the temporary file when rendering throws;
 * otherwise they wrap it with the current time and the result's user-references flag. The id-based
 * methods first resolve the view for the current user through IWorkbookService.
 */
package com.elverel.domain.vizexport;

import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.ExportFile;
import com.elverel.domain.ImageExportProperties;
import com.elverel.domain.PdfExportProperties;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vizexport.dao.ISheetExportDao;
import com.elverel.domain.vizexport.exceptions.InvalidViewException;
import com.elverel.model.repository.RepositoryException;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService.ExportViewToFileParams;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService.ExportViewToFileResult;
import com.elverel.nativeapi.dll.DoExportType;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Renders sheet images, PDFs and crosstab Excel files of views and customized views through a VizQL
 * session, and deletes the stored sheet exports of views.
 */
@Service
public class SheetExportService implements ISheetExportService {
    /**
     * Used only to delete stored sheet exports by view id.
     */
    private final ISheetExportDao m_sheetExportDao;
    /**
     * Renders the PNG and PDF exports; reached only through export.
     */
    private final WorkbookSessionRenderingService m_workbookSessionRenderingService;
    /**
     * Used only for the crosstab Excel export.
     */
    private final IVizExportService m_vizExportService;
    /**
     * Resolves ids to views and customized views on behalf of the current user for the id-based
     * methods.
     */
    private final IWorkbookService m_workbookService;

    @Autowired
    public SheetExportService(ISheetExportDao sheetExportDao,
            @Lazy WorkbookSessionRenderingService workbookSessionRenderingService,
            @Lazy IVizExportService vizExportService,
            @Lazy IWorkbookService workbookService) {
        m_sheetExportDao = sheetExportDao;
        m_workbookSessionRenderingService = workbookSessionRenderingService;
        m_vizExportService = vizExportService;
        m_workbookService = workbookService;
    }

    @Override
    public ExportFile getViewSheetImage(IView view, IAuthenticatedUser user, ICustomizedView customizedView,
            Date minDataTime, SheetImageOptions options) throws Exception {
        // Sizes come from SheetImageOptions rather than ImageExportProperties, so they are copied
        // here instead of through applyImageProperties. Calling export directly keeps
        // MissingDataException checked for the caller.
        ExportViewToFileParams params = newParams(view, user, customizedView, DoExportType.PNG, "sheetImage",
                options.locale, options.language, options.timeout, minDataTime, options.useDeviceSpecificDashboards);
        params.width = options.width;
        params.height = options.height;
        params.pixelRatio = options.pixelRatio;
        return export(params);
    }

    @Override
    @Transactional
    public void deleteAllWithViewIds(List<Integer> viewIds) {
        // A null or empty list returns without touching the DAO, so deleteAllByViewIds is only
        // ever called with at least one id.
        if (viewIds != null && !viewIds.isEmpty()) {
            m_sheetExportDao.deleteAllByViewIds(viewIds);
        }
    }

    @Override
    public ExportFile getViewImage(IAuthenticatedUser currentUser, int viewOrWorkbookId,
            ImageExportProperties exportProperties, Locale locale, String language, Integer timeout, Date minDataTime,
            boolean useDeviceSpecificDashboards, boolean showCommands) {
        // The view is looked up before newParams creates the temporary file, so a failed lookup
        // leaves no file behind.
        IView view = m_workbookService.getViewById(currentUser, viewOrWorkbookId);
        ExportViewToFileParams params = newParams(view, currentUser, null, DoExportType.PNG, "viewImage", locale,
                language, timeout, minDataTime, useDeviceSpecificDashboards);
        applyImageProperties(params, exportProperties);
        // Only with showCommands is queryParams set from the export properties; otherwise it keeps
        // whatever the params constructor gave it.
        if (showCommands) {
            params.queryParams = exportProperties.getShowCommandsQueryString();
        }
        return exportUnchecked(params);
    }

    @Override
    public ExportFile getCustomizedViewImage(IAuthenticatedUser currentUser, int viewOrWorkbookId,
            ImageExportProperties exportProperties, Locale locale, String language, Integer timeout, Date minDataTime,
            boolean useDeviceSpecificDashboards) {
        // The same id is passed to both lookups: once for the customized view itself and once for
        // the view the renderer needs alongside it.
        ICustomizedView customizedView = m_workbookService.getCustomizedView(currentUser, viewOrWorkbookId);
        IView view = m_workbookService.getViewByCustomizedViewId(currentUser, viewOrWorkbookId);
        ExportViewToFileParams params = newParams(view, currentUser, customizedView, DoExportType.PNG,
                "customizedViewImage", locale, language, timeout, minDataTime, useDeviceSpecificDashboards);
        applyImageProperties(params, exportProperties);
        return exportUnchecked(params);
    }

    @Override
    public ExportFile getViewPdf(IAuthenticatedUser currentUser, int viewOrWorkbookId,
            PdfExportProperties exportProperties, Locale locale, String language, Integer timeout, Date minDataTime,
            boolean useDeviceSpecificDashboards) {
        IView view = m_workbookService.getViewById(currentUser, viewOrWorkbookId);
        ExportViewToFileParams params = newParams(view, currentUser, null, DoExportType.PDF, "viewPdf", locale,
                language, timeout, minDataTime, useDeviceSpecificDashboards);
        // A PDF takes width, height and pixel ratio as an image does, plus page size and
        // orientation.
        applyPdfProperties(params, exportProperties);
        return exportUnchecked(params);
    }

    @Override
    public ExportFile getCustomizedViewPdf(IAuthenticatedUser currentUser, int viewOrWorkbookId,
            PdfExportProperties exportProperties, Locale locale, String language, Integer timeout, Date minDataTime,
            boolean useDeviceSpecificDashboards) {
        ICustomizedView customizedView = m_workbookService.getCustomizedView(currentUser, viewOrWorkbookId);
        IView view = m_workbookService.getViewByCustomizedViewId(currentUser, viewOrWorkbookId);
        ExportViewToFileParams params = newParams(view, currentUser, customizedView, DoExportType.PDF,
                "customizedViewPdf", locale, language, timeout, minDataTime, useDeviceSpecificDashboards);
        applyPdfProperties(params, exportProperties);
        return exportUnchecked(params);
    }

    @Override
    public ExportFile exportCrosstabToExcel(IAuthenticatedUser user, IView view, Date minDataTime,
            SheetImageOptions options) throws IOException, InvalidViewException, MissingDataException,
            RepositoryException {
        // The crosstab goes through the viz export service; the doExportType here only marks a non-DoExport print.
        ExportViewToFileParams params = newParams(view, user, null, ExportViewToFileParams.NON_DOEXPORT_TYPE,
                "sheetCrosstabExcel", options.locale, options.language, options.timeout, minDataTime,
                options.useDeviceSpecificDashboards);
        ExportViewToFileResult result;
        try {
            result = m_vizExportService.exportSheetToCrosstabExcelFile(params);
        } catch (Exception e) {
            // As in export, a failed conversion removes the temporary file before the exception is
            // rethrown. Java's precise rethrow lets this catch of Exception pass on only the
            // checked types the try block can throw, which the throws clause lists.
            params.file.delete();
            throw e;
        }
        return new ExportFile(params.file, new Date(), result.hasUserReferences);
    }

    private static ExportViewToFileParams newParams(IView view, IAuthenticatedUser user,
            ICustomizedView customizedView, int doExportType, String tempFilePrefix, Locale locale, String language,
            Integer timeout, Date minDataTime, boolean useDeviceSpecificDashboards) {
        // createTempFile puts a file named by the prefix, a random part and .tmp into
        // java.io.tmpdir, for example sheetImage followed by digits and .tmp. The empty file
        // exists before rendering starts.
        File file;
        try {
            file = File.createTempFile(tempFilePrefix, ".tmp");
        } catch (IOException e) {
            // Wrapped unchecked so the id-based public methods, which declare no checked
            // exceptions, can share this helper.
            throw new IllegalStateException("Cannot create a temporary file for the sheet export", e);
        }
        ExportViewToFileParams params = new ExportViewToFileParams(view, doExportType, file);
        // user must not be null, since its getUser() is read here.
        params.user = user.getUser();
        params.cv = customizedView;
        params.minDataTime = minDataTime;
        params.timeout = timeout;
        // A null locale or language stays null instead of being wrapped; for example,
        // Locale.FRANCE becomes a LocaleCode, while null is passed on as null.
        params.locale = locale == null ? null : new LocaleCode(locale);
        params.language = language == null ? null : new LanguageCode(language);
        params.useDeviceSpecificDashboards = useDeviceSpecificDashboards;
        return params;
    }

    private static void applyImageProperties(ExportViewToFileParams params, ImageExportProperties properties) {
        // Copies the three size values straight through with no range checks.
        params.width = properties.getWidth();
        params.height = properties.getHeight();
        params.pixelRatio = properties.getPixelRatio();
    }

    private static void applyPdfProperties(ExportViewToFileParams params, PdfExportProperties properties) {
        // PdfExportProperties is passed where ImageExportProperties is expected, so the image
        // sizes are set first and then the page options as ordinals.
        applyImageProperties(params, properties);
        params.pageSizeOption = properties.getPageSizeOrdinal();
        params.pageOrientation = properties.getPageOrientationOrdinal();
    }

    /**
     * On failure the temporary file is deleted and the exception rethrown. On success the file is
     * kept and handed to the returned ExportFile, stamped with the time rendering finished.
     */
    private ExportFile export(ExportViewToFileParams params) throws MissingDataException {
        ExportViewToFileResult result;
        try {
            result = m_workbookSessionRenderingService.exportViewToFile(params);
        } catch (Exception e) {
            params.file.delete();
            throw e;
        }
        return new ExportFile(params.file, new Date(), result.hasUserReferences);
    }

    /**
     * Only MissingDataException is converted, to an IllegalStateException naming the view id;
     * runtime exceptions from export pass through unchanged.
     */
    private ExportFile exportUnchecked(ExportViewToFileParams params) {
        try {
            return export(params);
        } catch (MissingDataException e) {
            throw new IllegalStateException("The data for view " + params.view.getId() + " is missing", e);
        }
    }
}

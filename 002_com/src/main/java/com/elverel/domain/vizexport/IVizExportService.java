package com.elverel.domain.vizexport;

import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.ExportFile;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vizexport.exceptions.InvalidViewException;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;
import com.elverel.nativeapi.exceptions.NonTransientSheetException;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Interface for visualization export functionality.
 */
public interface IVizExportService {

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
     * @return ExportFile The generated file.
     * @throws Exception exception
     */
    ExportFile exportWorkbookToPdfFile(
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
            throws Exception;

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
    ExportFile exportWorkbookToPowerPointFile(
            IAuthenticatedUser authUser,
            List<IView> viewsInWorkbook,
            IView initialView,
            LocaleCode localeCode,
            LanguageCode languageCode,
            File exportTempFile,
            boolean throwIfNotTransient,
            String exportOriginUrl)
            throws Exception;

    /**
     * Export an transient Sheet to an Excel file.
     * This function is sync Exporting crosstab data of a sheet along with applied filters to an excel file.
     * This code is needed here as it involves creation of sessions and loading views.
     *
     * @param params The parameters required to export the sheet.
     * @return the export result.
     * @throws IOException exception.
     * @throws InvalidViewException if the view does not contain any valid sheets.
     * @throws MissingDataException exception.
     * @throws NonTransientSheetException if an attempt to turn a non-transient sheet into a transient.
     */
    WorkbookSessionRenderingService.ExportViewToFileResult exportSheetToCrosstabExcelFile(
            WorkbookSessionRenderingService.ExportViewToFileParams params)
            throws IOException, InvalidViewException, MissingDataException, NonTransientSheetException;

}

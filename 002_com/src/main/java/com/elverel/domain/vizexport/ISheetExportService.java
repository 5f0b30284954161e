/*
 * Declares the operations that turn a view, customized view or crosstab into an export file.
 * Callers pass either resolved view objects or a numeric id together with separate
 * export-property, locale, language, timeout and data-time arguments. Every export method returns
 * an ExportFile, and deleteAllWithViewIds removes stored exports for several views.
 */
package com.elverel.domain.vizexport;

import com.elverel.domain.ExportFile;
import com.elverel.domain.ImageExportProperties;
import com.elverel.domain.PdfExportProperties;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vizexport.exceptions.InvalidViewException;
import com.elverel.model.repository.RepositoryException;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public interface ISheetExportService {
    /**
     * Takes resolved view and user objects plus a SheetImageOptions, unlike the id-based methods
     * below, and may throw any checked exception.
     */
    ExportFile getViewSheetImage(IView view, IAuthenticatedUser user, ICustomizedView customizedView, Date minDataTime,
            SheetImageOptions options) throws Exception;

    void deleteAllWithViewIds(List<Integer> viewIds);

    /**
     * Of the id-based image and PDF methods, this is the only one that takes a showCommands flag.
     */
    ExportFile getViewImage(IAuthenticatedUser currentUser, int viewOrWorkbookId, ImageExportProperties exportProperties,
            Locale locale, String language, Integer timeout, Date minDataTime,
            boolean useDeviceSpecificDashboards, boolean showCommands);

    /**
     * Takes the same arguments as getViewImage except showCommands, but works from a customized
     * view.
     */
    ExportFile getCustomizedViewImage(IAuthenticatedUser currentUser, int viewOrWorkbookId,
            ImageExportProperties exportProperties, Locale locale, String language,
            Integer timeout, Date minDataTime, boolean useDeviceSpecificDashboards);

    /**
     * Same argument shape as getViewImage, with PdfExportProperties in place of image properties
     * and no showCommands flag.
     */
    ExportFile getViewPdf(IAuthenticatedUser currentUser, int viewOrWorkbookId, PdfExportProperties exportProperties,
            Locale locale, String language, Integer timeout, Date minDataTime,
            boolean useDeviceSpecificDashboards);

    ExportFile getCustomizedViewPdf(IAuthenticatedUser currentUser, int viewOrWorkbookId,
            PdfExportProperties exportProperties, Locale locale, String language,
            Integer timeout, Date minDataTime, boolean useDeviceSpecificDashboards);

    /**
     * Reuses SheetImageOptions for the Excel crosstab and declares narrower checked exceptions
     * than getViewSheetImage.
     */
    public ExportFile exportCrosstabToExcel(IAuthenticatedUser user, IView view, Date minDataTime,
            SheetImageOptions options) throws IOException, InvalidViewException, MissingDataException,
            RepositoryException;
}

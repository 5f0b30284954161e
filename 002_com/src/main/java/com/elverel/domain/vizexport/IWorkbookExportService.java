/*
 * Declares exports that cover a whole workbook or a chosen set of its views, as PDF or PowerPoint,
 * plus a cleanUp hook. Page layout and page size are passed as plain strings.
 */
package com.elverel.domain.vizexport;

import com.elverel.domain.ExportFile;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public interface IWorkbookExportService {
    /**
     * Takes explicit view ids, the selectable views and an initial view, and declares no checked
     * exceptions.
     */
    ExportFile getWorkbookViewsAsPdf(IAuthenticatedUser currentUser, Integer workbookId, List<Integer> views, List<IView> selectableViews,
            IView initialView, Date minDataTime, Locale locale, String language,
            String pageLayout, String pageSize, boolean useDeviceSpecificDashboards);

    /**
     * Picks the workbook by name and limits output to scopeVisibleViewIds, unlike
     * getWorkbookViewsAsPdf, which takes a workbook id.
     */
    ExportFile getWorkbookAsPdf(IAuthenticatedUser currentUser, String workbookName, List<Integer> scopeVisibleViewIds,
            Date minDataTime, Locale locale, String language, String pageLayout,
            String pageSize) throws Exception;
    ExportFile getWorkbookAsPowerPoint(IAuthenticatedUser requestingUser, String lsid, Date minDataTime, Locale locale, String language, String overlapsViz) throws Exception;

    void cleanUp(Date singleArgToPreventUniqueMethodCheckOnInterfaceForAOP);
}

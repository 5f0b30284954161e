/*
 * Reports export telemetry after export commands finish, and leaves each command and its result
 * unchanged. postProcess reads the workbook id and user from the session, picks the export kind
 * from the command name and pulls the matching document parameter. The report methods parse that
 * JSON with a shared ObjectMapper, count or resolve the exported views through the workbook
 * service, and pass the figures to the telemetry reporter. When parsing fails, the PDF report is
 * skipped, while the PowerPoint report is still sent with a null view count.
 */
package com.elverel.model.vizql.service.command;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vizexport.IVizExportTelemetryReporter;
import com.elverel.domain.vizexport.IVizExportTelemetryReporter.Endpoint;
import com.elverel.model.vizql.session.IVizqlSession;
import com.elverel.nativeapi.enums.ScaleMode;
import com.elverel.nativeapi.presmodels.ExportPdfOptionsPresModel;
import com.elverel.nativeapi.presmodels.PDFSheetPresModel;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VizExportInterceptor implements ICommandInterceptor
{
    @Autowired
    public VizExportInterceptor(IVizExportTelemetryReporter vizExportTelemetryReporter,
                                IWorkbookService workbookService)
    {
        m_reporter = vizExportTelemetryReporter;
        m_workbookService = workbookService;
    }

    @Override
    public CommandParams preProcess(CommandParams p)
    {
        return p;
    }

    @Override
    public VizqlWorkerCommand.CommandResult postProcess(CommandParams p, VizqlWorkerCommand.CommandResult result)
    {
        IVizqlSession session = p.getVizqlSession();
        IAuthenticatedUser authUser = session.getAuthenticatedUser();
        Integer workbookId = session.getWorkbookId();
        // A command name that matches no case reports nothing; the Excel and CSV exports send no
        // view id.
        switch (p.command)
        {
            case "export-image-server":
                reportExportImageEvent(workbookId, InterceptorHelperUtil.getDocParam(p, 2734), authUser);
                break;
            case "export-pdf-server":
                // false marks the current command, so the event is reported under the VIZPORTAL
                // endpoint.
                reportExportPdfEvent(workbookId, InterceptorHelperUtil.getDocParam(p, 5250), false, authUser);
                break;
            case "pdf-export-server":
                // true marks the legacy command, which reportExportPdfEvent reports under the
                // TABCMD endpoint.
                reportExportPdfEvent(workbookId, InterceptorHelperUtil.getDocParam(p, 5248), true, authUser);
                break;
            case "power-point-export-server":
                reportExportPptxEvent(workbookId, InterceptorHelperUtil.getDocParam(p, 2887), authUser);
                break;
            case "export-crosstab-to-excel-server":
                m_reporter.reportExportExcelEvent(workbookId, null, Endpoint.VIZPORTAL, authUser.getUserId(), authUser.getSiteId());
                break;
            case "export-crosstab-to-csvserver":
                m_reporter.reportExportCsvEvent(workbookId, null, Endpoint.VIZPORTAL, authUser.getUserId(), authUser.getSiteId());
        }
        return result;
    }

    @Override
    public void postFinally(CommandParams p)
    {
    }

    @VisibleForTesting
    public void reportExportImageEvent(Integer workbookId, String viewName, IAuthenticatedUser authUser)
    {
        m_reporter.reportExportImageEvent(workbookId, getViewIdByName(authUser, viewName, workbookId),
                                          Endpoint.VIZPORTAL, authUser.getUserId(), authUser.getSiteId());
    }

    @VisibleForTesting
    public void reportExportPdfEvent(Integer workbookId, String pdfOptions, boolean isLegacyCommand, IAuthenticatedUser authUser)
    {
        ExportPdfOptionsPresModel pm;
        try
        {
            // If the options can't be read, no PDF event is sent at all.
            pm = OBJECT_MAPPER.readValue(pdfOptions, ExportPdfOptionsPresModel.class);
        }
        catch(IOException ex)
        {
            return;
        }

        // Orientation, paper size and non-percent scaling are sent as enum ordinals, so reordering
        // those enums changes the reported numbers.
        int orientation = pm.layoutOptions.pageOrientation.ordinal();
        int scaling;
        // Percent scaling is sent as the percent plus 1000, truncated: 75.0 gives 1075 and 62.5
        // gives 1062.
        if(pm.layoutOptions.scaleMode == ScaleMode.percent)
            scaling = (int)pm.layoutOptions.scalePercent + 1000;
        else
            scaling = pm.layoutOptions.scaleMode.ordinal();
        int paperSize = pm.layoutOptions.pageSize.ordinal();

        // Counts the selected sheets. For example, 3 sheets with 2 selected give numViews 2, and
        // the view id stays null because it is only looked up when exactly one sheet is selected.
        Integer numViews = (int)Arrays.asList(pm.sheetOptions).stream().filter(pdfSheetPresModel -> pdfSheetPresModel.isSelected).count();
        Integer viewId = null;
        if(numViews == 1)
        {
            Optional<PDFSheetPresModel> sheetPm = Arrays.asList(pm.sheetOptions).stream().filter(pdfSheetPresModel -> pdfSheetPresModel.isSelected).findFirst();
            if(sheetPm.isPresent())
                viewId = getViewIdByName(authUser, sheetPm.get().name, workbookId);
        }
        m_reporter.reportExportPdfEvent(workbookId, viewId, isLegacyCommand ? Endpoint.TABCMD : Endpoint.VIZPORTAL,
                                        numViews, orientation, scaling, paperSize, authUser.getUserId(), authUser.getSiteId());
    }

    @VisibleForTesting
    public void reportExportPptxEvent(Integer workbookId, String pptxSlides, IAuthenticatedUser authUser)
    {
        Integer numViews;
        try
        {
            // Only the list size is used, so the elements are never checked to be strings; bad
            // JSON still sends the event, with a null count.
            List<String> tempList = OBJECT_MAPPER.readValue(pptxSlides, List.class);
            numViews = tempList.size();
        }
        catch(IOException ex)
        {
            numViews = null;
        }
        m_reporter.reportExportPptxEvent(workbookId, numViews, Endpoint.VIZPORTAL, authUser.getUserId(), authUser.getSiteId());
    }

    private Integer getViewIdByName(IAuthenticatedUser authUser, String viewName, Integer workbookId)
    {
        IView view = m_workbookService.findViewByNameAndWorkbook(authUser, viewName, workbookId);
        // A view that isn't found by name in the workbook gives a null id, and the reporter
        // receives that null as is.
        return view != null ? view.getId() : null;
    }

    public IVizExportTelemetryReporter m_reporter;
    public IWorkbookService m_workbookService;

    /**
     * A single mapper is shared by every call on every instance.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
}

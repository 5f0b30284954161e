package com.elverel.model.vizql.service.command.objectmodel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.vizql.service.command.CommandParams;
import com.elverel.model.vizql.service.command.ICommandInterceptor;
import com.elverel.model.vizql.service.command.InterceptorHelperUtil;
import com.elverel.model.vizql.session.IVizqlSession;
import com.elverel.nativeapi.commands.CommandName;
import com.elverel.nativeapi.enums.DataProviderType;
import com.elverel.nativeapi.presmodels.VisualIDPresModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Interceptor to audit access to and download of View Data Summary or Underlying data from sheet
 * on View Data Dialog Box
 */
@Component
public class ViewDataDialogInterceptor implements ICommandInterceptor
{
    /**
     * The value is compared case-insensitively, so "TRUE" and "True" also mean summary.
     */
    private static final String TRUE = "true";
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @Autowired
    IAuditService m_auditService;

    @Override
    public CommandParams preProcess(CommandParams params)
    {
        return params;
    }

    /**
     * Audit access to and download of View Data Summary or Underlying data from sheet
     * on View Data Dialog Box
     */
    @Override
    public VizqlWorkerCommand.CommandResult postProcess(CommandParams params, VizqlWorkerCommand.CommandResult result)
    {
        // Catches only sheet view data requests
        if (!isCommandFromViewDataForViz(params))
        {
            return result;
        }

        // Catches VDS event
        VisualIDPresModel visualId = getVisualIdPresModel(params);
        // Without a parseable VisualId there is no worksheet to audit, so nothing is recorded.
        if (visualId == null)
        {
            return result;
        }

        IVizqlSession vizqlSession = params.getVizqlSession();
        IAuthenticatedUser authenticatedUser = vizqlSession.getAuthenticatedUser();
        Integer workbookId = vizqlSession.getWorkbookId();

        // Catches View Data dialog tab request
        if (CommandName.GetViewDataDialogTabPresModel.toString().equals(params.command)) 
        {
            // Only the tab request tells summary from underlying by param, while the export
            // commands are told apart by command name.
            if (isSummary(params))
            {
                m_auditService.auditAccessSummaryData(authenticatedUser, workbookId, visualId.worksheet);
            }
            else
            {
                m_auditService.auditAccessUnderlyingData(authenticatedUser, workbookId, visualId.worksheet, getTableId(params));
            }
        }
        // Catches VDS download summary button event
        else if (CommandName.ExportViewDataSummaryToCsvServer.toString().equals(params.command))
        {
            m_auditService.auditExportSummaryData(authenticatedUser, workbookId, visualId.worksheet);
        }
        // Catches VDS download underlying button event
        else if (CommandName.ExportViewDataUnderlyingToCsvServer.toString().equals(params.command))
        {
            m_auditService.auditExportUnderlyingData(authenticatedUser, workbookId, visualId.worksheet, getTableId(params));
        }
        // The filter admits only these three commands, so once a VisualId is parsed exactly one
        // audit call runs.
        return result;
    }

    /**
     * Post finally command interceptor
     */
    @Override
    public void postFinally(CommandParams params) { }

    /**
     * Return boolean if command from sheet view data requests (VDS event)
     * @param params
     * @return true if VDS event, else false
     */
    private Boolean isCommandFromViewDataForViz(CommandParams params)
    {
        // Export commands are audited whatever their provider type, and only the tab request must
        // come from a selection provider.
        if (CommandName.ExportViewDataSummaryToCsvServer.toString().equals(params.command) ||
            CommandName.ExportViewDataUnderlyingToCsvServer.toString().equals(params.command))
        {
            return true;
        }

        if (CommandName.GetViewDataDialogTabPresModel.toString().equals(params.command))
        {
            String providerType = InterceptorHelperUtil.getDocParam(params, 4510);
            return DataProviderType.selection.name().equals(providerType);
        }
        return false;
    }

    /**
     * Parse VisualId command parameter to VisualIDPresModel presModel
     * @param params
     * @return VisualIDPresModel if parse success else null
     */
    private VisualIDPresModel getVisualIdPresModel(CommandParams params)
    {
        String visualIdJson = InterceptorHelperUtil.getDocParam(params, 4713);
        VisualIDPresModel visualIdPresModel = null;
        try
        {
            // Any parse failure, including a missing param, yields null.
            visualIdPresModel = OBJECT_MAPPER.readValue(visualIdJson, VisualIDPresModel.class);
        }
        catch (Exception e)
        {
            return null; //don't log anything
        }
        return visualIdPresModel;
    }

    /**
     * Return boolean if is summary table command parameter equals to true
     * @param params
     * @return true if show summary table else false
     */
    private Boolean isSummary(CommandParams params)
    {
        // This dialog signals summary with a boolean string in its own param, not with the
        // ShowDataTables enum.
        String isSummaryTableParamStr = InterceptorHelperUtil.getDocParam(params, 1429);
        return TRUE.equalsIgnoreCase(isSummaryTableParamStr);
    }

    /**
     * Return table id command parameter
     * @param params
     * @return table id as command parameter
     */
    private String getTableId(CommandParams params)
    {
        // The same table ID param serves both the underlying-data access audit and the
        // underlying-data export audit.
        return InterceptorHelperUtil.getDocParam(params, 2348);
    }

}

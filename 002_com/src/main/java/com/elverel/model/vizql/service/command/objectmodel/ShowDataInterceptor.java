package com.elverel.model.vizql.service.command.objectmodel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.vizql.service.command.CommandParams;
import com.elverel.model.vizql.service.command.ICommandInterceptor;
import com.elverel.model.vizql.service.command.InterceptorHelperUtil;
import com.elverel.model.vizql.session.IVizqlSession;
import com.elverel.nativeapi.enums.DataProviderType;
import com.elverel.nativeapi.enums.ShowDataTables;
import com.elverel.nativeapi.presmodels.VisualIDPresModel;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Interceptor to audit access to View Data Summary or View Data Underlying data from
 * dashboard or sheets when user click on View Data button
 */
@Component
public class ShowDataInterceptor implements ICommandInterceptor
{
    /**
     * Shared across calls and used only for reads.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @Autowired
    IAuditService m_auditService;

    @Override
    public CommandParams preProcess(CommandParams params)
    {
        return params;
    }

    /**
     * Audit access to View Data Summary or View Data Underlying data
     * from dashboard or sheets when user click on View Data button
     */
    @Override
    public VizqlWorkerCommand.CommandResult postProcess(CommandParams params, VizqlWorkerCommand.CommandResult result)
    {
        // Catches only dashboard or sheet View Data requests
        if (!isCommandFromViewData(params))
        {
            return result;
        }

        // Catches VDS event
        VisualIDPresModel visualId = getVisualIdPresModel(params);
        // A missing or unparseable VisualId skips auditing without logging, and the result is
        // still returned unchanged.
        if (visualId == null)
        {
            return result;
        }

        IVizqlSession vizqlSession = params.getVizqlSession();
        IAuthenticatedUser authenticatedUser = vizqlSession.getAuthenticatedUser();
        Integer workbookId = vizqlSession.getWorkbookId();

        // Only the exact summary enum name counts as summary, so a missing or differently cased
        // value is audited as underlying data.
        if (isSummary(params))
        {
            m_auditService.auditAccessSummaryData(authenticatedUser, workbookId, visualId.worksheet);
        }
        else
        {
            // The table ID is only needed for the underlying-data audit.
            String tableId = InterceptorHelperUtil.getDocParam(params, 2293);
            m_auditService.auditAccessUnderlyingData(authenticatedUser, workbookId, visualId.worksheet, tableId);
        }
        return result;
    }

    /**
     * Post finally command interceptor
     */
    @Override
    public void postFinally(CommandParams params) { }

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
            // Only IOException is caught here, so malformed JSON yields null and the caller skips
            // auditing.
            visualIdPresModel = OBJECT_MAPPER.readValue(visualIdJson, VisualIDPresModel.class);
        }
        catch (IOException e)
        {
            return null; //don't log anything
        }
        return visualIdPresModel;
    }

    /**
     * Return boolean if dataprovidertype command parameter equals to selection.
     * @param params
     * @return true if dataprovider type from view data dialog window else false
     */
    private Boolean isCommandFromViewData(CommandParams params)
    {
        String providerType = InterceptorHelperUtil.getDocParam(params, 4510);
        // Calling equals on the constant makes a missing param compare false instead of throwing.
        return DataProviderType.selection.name().equals(providerType);
    }

    /**
     * Return boolean if datatype command parameter equals to summary.
     * @param params
     * @return true if show data tables is summary else false
     */
    private Boolean isSummary(CommandParams params)
    {
        String isSummaryTableParamStr = InterceptorHelperUtil.getDocParam(params, 4514);
        // This is a case-sensitive match against the summary enum name.
        return ShowDataTables.summary.name().equals(isSummaryTableParamStr);
    }

}

/*
 * Before the command runs, checks whether the current user can see a data source named by doc
 * param 2055 in the project whose ID is in doc param 2251. The answer goes into doc param 1009 as
 * the string "true" or "false". The lookup goes through the injected datasource service.
 * postProcess and postFinally pass values through unchanged.
 */
package com.elverel.model.vizql.service.command.publishdatasource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.service.command.CommandParams;
import com.elverel.model.vizql.service.command.ICommandInterceptor;
import com.elverel.model.vizql.service.command.InterceptorHelperUtil;
import com.elverel.model.vizql.util.State;
import com.elverel.nativeapi.commands.ParamName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Given a project and name for a data source, check if the data source exists in
 * the passed-in project.
 */
@Component
public class GetDataSourceByProjectAndNameInterceptor implements ICommandInterceptor {
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    private static final Logger LOGGER = LoggerFactory.getLogger(GetDataSourceByProjectAndNameInterceptor.class);

    @Autowired
    IDatasourceService m_datasourceService;

    /**
     * Checks if data source corresponding to project id and name exists or not
     */
    @Override
    public CommandParams preProcess(CommandParams params) {
        IAuthenticatedUser authUser = getAuthenticatedUser();
        ParamName.ParamNameMap paramNameMap = ParamName.getDocParams(params.getVizqlSession().getNativeSession());

        String projectId = InterceptorHelperUtil.getDocParam(params, 2251);
        String dsName = InterceptorHelperUtil.getDocParam(params, 2055);
        // Starts false, so any failure below still writes "false" rather than leaving the param
        // unset.
        boolean datasourceExists = false;

        try {
            // A null or non-numeric project ID, e.g. "12a", makes parseInt throw
            // NumberFormatException. That and any service error are caught and logged without
            // detail, and the flag stays false.
            int ParsedProjectId = Integer.parseInt(projectId);
            IDatasource datasource = m_datasourceService.getDatasourceByProjectIdAndName(authUser, ParsedProjectId, dsName);
            // Existence is judged only by a non-null return from the service.
            datasourceExists = (datasource != null);
        } catch (Exception ex) {
            LOGGER.error("Couldn't get the data source");
        }
        
        //update dsExists param
        params.params.put(paramNameMap.get(1009), String.valueOf(datasourceExists));

        return params;
    }

    @Override
    public VizqlWorkerCommand.CommandResult postProcess(CommandParams params, VizqlWorkerCommand.CommandResult result) {
        return result;
    }

    @Override
    public void postFinally(CommandParams params) {}

    private IAuthenticatedUser getAuthenticatedUser() {
        return State.getAuthUser();
    }
}

/*
 * After the command runs, adds details of the published data source whose repository URL is in doc
 * param 2746 to the command's JSON result. The details are its parent project ID, its name and
 * whether the user holds save-as permission. postProcess finds the data source on the user's site
 * through the datasource service and the parent project through the project service. It writes
 * each detail into the commandReturn object under keys from the session's param name map, then
 * rebuilds the result bytes from the edited tree.
 */
package com.elverel.model.vizql.service.command.publishdatasource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.protobuf.ByteString;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.service.command.CommandParams;
import com.elverel.model.vizql.service.command.ICommandInterceptor;
import com.elverel.model.vizql.service.command.InterceptorHelperUtil;
import com.elverel.model.vizql.util.State;
import com.elverel.nativeapi.commands.ParamName;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Return the project id, name and save-as permission of a published datasource, given a repository url
 */

@Component
public class GetPublishedDataSourceInfoInterceptor implements ICommandInterceptor {
	private static final Logger LOGGER = LoggerFactory.getLogger(GetPublishedDataSourceInfoInterceptor.class);
	private static final ObjectMapper MAPPER = new ObjectMapper();

	@Autowired
	IDatasourceService m_datasourceService;
	@Autowired
	IProjectService m_projectService;
	@Override
	public CommandParams preProcess(CommandParams params) {
		return params;
	}

	@Override
	public VizqlWorkerCommand.CommandResult postProcess(CommandParams params, VizqlWorkerCommand.CommandResult result) {
		String repoUrl = InterceptorHelperUtil.getDocParam(params, 2746);
		VizqlWorkerCommand.CommandResult response = result;
		// An empty URL returns the original result without parsing it.
		if (!repoUrl.isEmpty()) {
			JsonNode rootJson = null;
			try {
			    rootJson = MAPPER.readTree(result.getResult().toStringUtf8());
			}
			catch (IOException e) {
				// Unparseable JSON ends the call with a runtime exception carrying the same error
				// code GetLastPublishedDateForDataSource uses for this failure.
				throw new TableauRuntimeException("Error reading command result", new ServerStatusInfo(new TableauErrorCode(0x2312164a), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
			}
			// First field named commandReturn anywhere in the tree; each put below casts it to an
			// object node.
			JsonNode commandReturn = rootJson.findValue("commandReturn");
    		IAuthenticatedUser authUser = getAuthenticatedUser();
    		IDatasource datasource = m_datasourceService.findByRepositoryUrl(repoUrl, authUser.getSiteId());

    		// With no matching data source nothing is added, but the result is still rebuilt from
    		// the parsed tree.
    		if (datasource != null) {
    			ParamName.ParamNameMap paramNameMap = ParamName.getDocParams(params.getVizqlSession().getNativeSession());
    			IProject project = m_projectService.getParentProjectForContentItem(authUser, datasource);
    			// The project ID is written only when a parent project is found, so that key may
    			// be absent from the result.
    			if (project != null) {
    				((ObjectNode) commandReturn).put(paramNameMap.get(2251), project.getId());
    			}
				String dsName = datasource.getName();
				// A null or empty name leaves the name key unset rather than writing an empty
				// string.
				if(dsName!= null && !dsName.isEmpty()){
					((ObjectNode) commandReturn).put(paramNameMap.get(2055), dsName);
				}

	    		// Only saveAs is tested in the returned set. The flag is written as a JSON
	    		// boolean, unlike the "true"/"false" string
	    		// GetDataSourceByProjectAndNameInterceptor puts into params.
	    		EnumSet<IDatasourceService.DatasourceEditPermissions> userPermissions = m_datasourceService.getDatasourceEditPermissionsForUser(authUser, datasource.getId());

	    		//check if user can save as to this data source
	    		boolean canUserPastToThisDatasource =  userPermissions.contains(IDatasourceService.DatasourceEditPermissions.saveAs);

	    		((ObjectNode) commandReturn).put(paramNameMap.get(945), canUserPastToThisDatasource);
			}
			// The rebuilt result sets only the result bytes; no other field of the original result
			// is copied into it.
			response = VizqlWorkerCommand.CommandResult.newBuilder().setResult(ByteString.copyFrom(rootJson.toString(), StandardCharsets.UTF_8)).build();
		}
		return response;
	}

	@Override
	public void postFinally(CommandParams params) {}

	private IAuthenticatedUser getAuthenticatedUser() {
		return State.getAuthUser();
	}
}

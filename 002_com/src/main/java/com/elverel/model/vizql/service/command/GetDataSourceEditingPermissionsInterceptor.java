/*
 * Post-processes the editing-permissions command. It parses the worker's JSON result and looks up
 * the datasource, either by project id and name or by repository URL, for the authenticated user.
 * It then writes three boolean flags into the "commandReturn" object and re-serializes the tree.
 * All lookups and permission checks share one try block, so a failure there leaves the flags at
 * their defaults instead of failing the command. Only a result that is not valid JSON aborts, with
 * a TableauRuntimeException. preProcess and postFinally do nothing, so all work happens after the
 * command has run.
 */
package com.elverel.model.vizql.service.command;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.protobuf.ByteString;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.user.IAuthenticatedUser;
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
 * Adds the web editing, overwrite and save-as permissions of the requested datasource to the result
 * of the get-data-source-editing-permissions command.
 */
@Component
public class GetDataSourceEditingPermissionsInterceptor implements ICommandInterceptor {
    @SuppressWarnings("unused")
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    private static final Logger LOGGER = LoggerFactory.getLogger(
            GetDataSourceEditingPermissionsInterceptor.class);
    /**
     * Jackson mapper that parses the result text into a mutable tree, which is edited in place and
     * serialized again below.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Spring field injection; supplies the datasource lookup and every permission check used in
     * postProcess.
     */
    @Autowired
    IDatasourceService m_datasourceService;

    @Override
    public CommandParams preProcess(final CommandParams params) {
        return params;
    }


    @Override
    public VizqlWorkerCommand.CommandResult postProcess(final CommandParams params, final VizqlWorkerCommand.CommandResult result) {
        JsonNode root;
        try {
            // The result bytes are decoded as UTF-8 before parsing; a malformed payload is the
            // only error here that reaches the caller.
            root = MAPPER.readTree(result.getResult().toStringUtf8());
        } catch (IOException e) {
            throw new TableauRuntimeException("Error reading command result", new ServerStatusInfo(new TableauErrorCode(588387914),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
        // All three flags stay false unless a datasource is found and the checks that set them
        // complete.
        boolean webDatatab = false;
        boolean canOverwrite = false;
        boolean canSaveAs = false;
        ParamName.ParamNameMap docParams = ParamName.getDocParams(params.getVizqlSession().getNativeSession());
        String project = InterceptorHelperUtil.getDocParam(params, 2251);
        String datasourceName = InterceptorHelperUtil.getDocParam(params, 2055);
        IAuthenticatedUser user = getAuthenticatedUser();
        String dsRepoUrl = "";
        if (project.isEmpty()) { // no project given, so look the datasource up by its repository URL instead
            dsRepoUrl = InterceptorHelperUtil.getDocParam(params, 2746);
        }
        try {
            IDatasource datasource = null;
            // dsRepoUrl stays empty whenever project is non-empty, so this branch parses project
            // as an integer id; a non-numeric value throws NumberFormatException, which the catch
            // below absorbs. Example: project "12" with name "Sales" queries project 12 for a
            // datasource named Sales.
            if (dsRepoUrl.isEmpty()) {
                int projectId = Integer.parseInt(project);
                datasource = m_datasourceService.getDatasourceByProjectIdAndName(user, projectId, datasourceName);
            } else {
                datasource = m_datasourceService.findByRepositoryUrl(dsRepoUrl, user.getSiteId());
            }
            if (datasource != null) {
                // Both conditions must hold: no bridge used for remote query, live or extract, and
                // all published connections editable. The && short-circuits, so a bridged
                // datasource yields false without the connection check running.
                webDatatab = !m_datasourceService.isBridgeUsedForRemoteQueryLiveOrExtract(user, user.getSiteId(), datasource.getId())
                        && m_datasourceService.allPublishedConnectionsAllowedToEdit(user, datasource.getId());
                EnumSet<IDatasourceService.DatasourceEditPermissions> userPermissions =
                        m_datasourceService.getDatasourceEditPermissionsForUser(user, datasource.getId());
                // Overwrite and save-as are read separately from the returned set, so a user may
                // hold one without the other.
                canOverwrite = userPermissions.contains(IDatasourceService.DatasourceEditPermissions.overwrite);
                canSaveAs = userPermissions.contains(IDatasourceService.DatasourceEditPermissions.saveAs);
            }
        } catch (Exception ex) {
            // The flags keep whatever was assigned before the exception; for example webDatatab
            // may already be true if only the edit-permission lookup throws.
            LOGGER.error("Problem getting datasource permissions for editing.");
        }
        VizqlWorkerCommand.CommandResult response = result;
        // findValue returns the first field named commandReturn anywhere in the tree, and the cast
        // requires that value to be a JSON object.
        JsonNode commandResult = root.findValue("commandReturn");
        ObjectNode resultAsObject = (ObjectNode) commandResult;
        // put mutates the node inside root, so the serialization below includes the three new
        // fields.
        resultAsObject.put(docParams.get(1261), webDatatab);
        resultAsObject.put(docParams.get(944), canOverwrite);
        resultAsObject.put(docParams.get(945), canSaveAs);
        // A new CommandResult is built holding only the re-serialized JSON as UTF-8 bytes; the
        // incoming result is left unchanged.
        response = VizqlWorkerCommand.CommandResult.newBuilder()
                .setResult(ByteString.copyFrom(root.toString().getBytes(StandardCharsets.UTF_8)))
                .build();
        return response;
    }


    @Override
    public void postFinally(final CommandParams params) {

    }


    private IAuthenticatedUser getAuthenticatedUser()
    {
        return State.getAuthUser();
    }
}

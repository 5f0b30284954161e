/*
 * Wraps the server publish-data-source command. Before the command runs, preProcess length-checks
 * and trims the data source name param. Afterwards, postProcess parses the worker's JSON result
 * and builds publish params from doc and data params and the request state. It then calls the
 * publishing service and writes the published name, repository URL, revision and data source page
 * URL into the commandReturn object. Failures other than parsing and IO are turned into an error
 * flag and message in that same object. The finally block always rebuilds the command result from
 * the edited tree.
 */
package com.elverel.model.vizql.service.command.publishdatasource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.protobuf.ByteString;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.exceptions.errorcodes.DatasourceErrorCode;
import com.elverel.domain.content.util.ContentHelper;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.service.command.CommandParams;
import com.elverel.model.vizql.service.command.ICommandInterceptor;
import com.elverel.model.vizql.service.command.InterceptorHelperUtil;
import com.elverel.model.vizql.service.publishing.PublishDatasourceResponse;
import com.elverel.model.vizql.service.publishing.PublishEmbeddedDatasourceParams;
import com.elverel.model.vizql.service.publishing.VizqlSessionDatasourcePublishingService;
import com.elverel.model.vizql.session.IVizqlSession;
import com.elverel.model.vizql.session.VizqlSessionType;
import com.elverel.model.vizql.util.State;
import com.elverel.nativeapi.commands.ParamName;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServerPublishDataSourceInterceptor implements ICommandInterceptor {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerPublishDataSourceInterceptor.class);

    /**
     * Used only to parse the worker result. The edited tree is written back with toString, not
     * through this mapper.
     */
    final private static ObjectMapper MAPPER = new ObjectMapper();

    /**
     * All collaborators below are Spring-injected. postProcess uses each of them while resolving
     * and describing the published data source.
     */
    @Autowired
    IDatasourceService m_dataSourceService;

    @Autowired
    IDataConnectionService m_dataConnectionService;

    @Autowired
    IUrlBuilder m_urlBulider;

    @Autowired
    ISiteService m_siteService;

    @Autowired
    VizqlSessionDatasourcePublishingService m_vizqlSessionDatasourcePublishingService;

    @Autowired
    ILocalizedStrings m_localizedStrings;


    /**
     * The length check runs on the untrimmed name and throws on failure before the command runs.
     * The trimmed name is written back, so the worker and postProcess see the same value.
     */
    @Override
    public CommandParams preProcess(CommandParams p) {
        String datasourceName = sanitizeDsName(InterceptorHelperUtil.getDocParam(p, 2055));
        InterceptorHelperUtil.setDocParam(p, 2055, datasourceName);
        return p;
    }

    @Override
    public VizqlWorkerCommand.CommandResult postProcess(CommandParams p, VizqlWorkerCommand.CommandResult r) {
        JsonNode rootNode;
        try {
            // A result that is not JSON cannot be patched, so it becomes a runtime exception with
            // its own error code, not an error field.
            rootNode = MAPPER.readTree(r.getResult().toStringUtf8());
        } catch (IOException e) {
            throw new TableauRuntimeException("Error reading command result",
                    new ServerStatusInfo(new TableauErrorCode(588387914),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN), e);
        }
        // findValue searches the whole tree and returns the first field named commandReturn. Later
        // code casts it to ObjectNode, so it must be a JSON object.
        JsonNode commandReturnNode = rootNode.findValue("commandReturn");
        ParamName.ParamNameMap docParamMap = ParamName.getDocParams(p.getVizqlSession().getNativeSession());
        IVizqlSession vizqlSession = p.getVizqlSession();

        // Construct PublishEmbeddedDatasourceParams from request params
        PublishEmbeddedDatasourceParams params = new PublishEmbeddedDatasourceParams(vizqlSession.getSessionId().toString(),
                State.getRequestId(), p.command);
        InterceptorHelperUtil.getDocParam(p, 2055);
        params.setVizqlSession(vizqlSession, p.sessionHasWorkerLock());
        // Parsed outside the try, so a non-numeric project id throws NumberFormatException out of
        // postProcess instead of being reported in the result.
        params.projectId = Integer.parseInt(InterceptorHelperUtil.getDocParam(p, 2251));
        params.publishedName = InterceptorHelperUtil.getDocParam(p, 2055);
        params.datasource = InterceptorHelperUtil.getDataParam(p, 401);
        params.description = "";
        // Inverted: "true" allows overwriting and gives noOverwrite false. An absent or other
        // value parses as false and gives noOverwrite true.
        params.noOverwrite = !Boolean.parseBoolean(InterceptorHelperUtil.getDocParam(p, 1542));
        params.saveDbPasswords = Boolean.parseBoolean(InterceptorHelperUtil.getDocParam(p, 1038));
        // Only data source authoring sessions read a source repository URL from the command's own
        // return object.
        if (vizqlSession.getSessionType() == VizqlSessionType.DATASOURCE_AUTHORING) {
            // read the source repository URL
            JsonNode sourceRepositoryUrlNode = ((ObjectNode) commandReturnNode).get(docParamMap.get(2747));
            if (sourceRepositoryUrlNode != null) {
                params.sourceRepositoryUrl = sourceRepositoryUrlNode.textValue();
            }
        }

        String requestHost = State.getRequestHost();
        // The port is appended only when present; for example host h with port 8443 gives
        // "h:8443".
        if (!State.getRequestPort().isEmpty()) {
            requestHost += ":" + State.getRequestPort();
        }
        params.requestUrl = State.getRequestProtocol() + "://" + requestHost
                + "/vizql/w/dscommands/tabdoc/server-publish-data-source";
        // Always set here, so the service treats this command's credential choice as made by the
        // user.
        params.embedCredentialsIsSetByTheUser = true;
        try {
            // Every step from here to the end of the try writes into the commandReturn object. A
            // failure midway leaves the fields already written and then adds the error fields.
            PublishDatasourceResponse publishDsResponse = m_vizqlSessionDatasourcePublishingService.publishEmbeddedDataSourceFromCommand(params);
            // set data source name
            String publishedDsName = publishDsResponse.datasource.name;
            ObjectNode resultObjectNode = (ObjectNode) commandReturnNode;
            resultObjectNode.put(docParamMap.get(2255), publishedDsName);
            // set the repository url
            String publishedDsRepoUrl = publishDsResponse.datasource.repositoryUrl;
            resultObjectNode.put(docParamMap.get(2746), publishedDsRepoUrl);
            // set the revision number
            IAuthenticatedUser authUser = State.getAuthUser();
            // The revision comes from a lookup by the returned repository URL, limited to the
            // user's site.
            IDatasource publishedDs = m_dataSourceService.findByRepositoryUrl(publishedDsRepoUrl, authUser.getSiteId());
            String revision = publishedDs.getRevision();
            resultObjectNode.put(docParamMap.get(2269), revision);
            // set the url for data source page
            String luid = publishedDs.getLuid();
            List<Integer> publishedDsIds = m_dataSourceService.getDatasourceIdsByLuids(authUser, Collections.singletonList(luid));
            String dsUrl = "";
            // If no id matches the luid, dsUrl stays empty. The key is still written, so the
            // client always receives it.
            if (!publishedDsIds.isEmpty()) {
                Integer publishedDsId = publishedDsIds.get(0);
                int unifiedDsId = m_dataConnectionService.getUnifiedDataConnectionIdFromPublishedDatasourceId(publishedDsId);
                ISite site = m_siteService.getSite(authUser);
                dsUrl = m_urlBulider.createRelativeDatasourceUrl(site, unifiedDsId);
            }
            resultObjectNode.put(docParamMap.get(2749), dsUrl);

            // remove source repository url
            if (params.sourceRepositoryUrl != null) {
                // Drops the source URL read earlier, so the result carries only the published
                // repository URL set above.
                resultObjectNode.remove(docParamMap.get(2747));
            }
        } catch (IOException e) {
            // Publishing IO failures propagate as a runtime exception. The finally block still
            // runs first.
            throw new TableauRuntimeException("Failed to create temp file",
                    new ServerStatusInfo(new TableauErrorCode(1575173702),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN), e);
        } catch (InvalidParameterException ipe) {
            // show a user-friendly error message in the command result
            String userFriendlyMsg = "";
            LanguageCode languageCode = State.getRequestLanguage();
            // Only the empty-name and too-long codes get a localized message. Any other
            // invalid-parameter code sends an empty message and logs the exception text.
            if (ipe.getErrorCode() == CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER) {
                userFriendlyMsg = m_localizedStrings.get("user.input.name.err.empty", languageCode);
            } else if (ipe.getErrorCode() == DatasourceErrorCode.DATASOURCE_NAME_TOO_LONG) {
                // Same limit that sanitizeDsName enforces in preProcess.
                int datasourceMaxLength = 255;
                userFriendlyMsg = m_localizedStrings.get("user.input.name.err.too_long",
                        languageCode, datasourceMaxLength);
            }
            setErrorInResult(userFriendlyMsg, ipe.getMessage(), commandReturnNode, docParamMap);
        } catch (PublishingException pe) {
            // A null exception message becomes an empty user message, while the raw message is
            // still passed for logging.
            String userFriendlyMsg = pe.getMessage() != null ? pe.getMessage() : "";
            setErrorInResult(userFriendlyMsg, pe.getMessage(), commandReturnNode, docParamMap);
        } catch (Exception e) {
            // Unexpected failures show no user text. Only the error flag is set and the message is
            // logged.
            setErrorInResult("", e.getMessage(), commandReturnNode, docParamMap);
        } finally {
            // Runs on every path, so the returned result always reflects the edits made to
            // rootNode, including the error fields.
            r = VizqlWorkerCommand.CommandResult.newBuilder()
                    .setResult(ByteString.copyFrom(rootNode.toString().getBytes(StandardCharsets.UTF_8))).build();
        }
        return r;
    }

    @Override
    public void postFinally(CommandParams p) {

    }

    /**
     * Checks the length first and trims second, so a name whose untrimmed form breaks the check is
     * rejected even if trimming would shorten it.
     */
    private String sanitizeDsName(String dsName) {
        ContentHelper.checkNameLength(dsName, 255, DatasourceErrorCode.DATASOURCE_NAME_TOO_LONG);
        return dsName.trim();
    }

    /**
     * Logs the raw exception text and sets the error flag to true. It stores only the user-facing
     * message in the result.
     */
    private void setErrorInResult(String errMessage, String exMessage, JsonNode commandReturnNode, ParamName.ParamNameMap docParamMap) {
        LOGGER.error(exMessage);
        ObjectNode resultObjectNode = (ObjectNode) commandReturnNode;
        resultObjectNode.put(docParamMap.get(1551), true);
        resultObjectNode.put(docParamMap.get(2392), errMessage);
    }
}

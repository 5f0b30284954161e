/*
 * After the command runs, adds the last published time of a data source to the command's JSON
 * result. postProcess parses the result bytes as UTF-8 JSON and reads a repository URL from the
 * commandReturn object under the key for param 2746. It finds the data source on the user's site
 * and writes its formatted publish time under the key for param 2176. Once the lookup block is
 * entered, a finally step always rebuilds the result from the parsed tree, whether the lookup
 * worked or not.
 */
package com.elverel.model.vizql.service.command.publishdatasource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.protobuf.ByteString;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.service.command.CommandParams;
import com.elverel.model.vizql.service.command.ICommandInterceptor;
import com.elverel.model.vizql.util.State;
import com.elverel.nativeapi.commands.ParamName;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Return the last published date for a datasource
 */

@Component
public class GetLastPublishedDateForDataSource implements ICommandInterceptor {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetLastPublishedDateForDataSource.class);
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * ISO 8601 with milliseconds and a literal Z. The Z is only true because the formatter's zone
     * is set to UTC below; 09:05:03.250 UTC gives a time part of T09:05:03.250Z.
     */
    private static final String DATE_FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    @Autowired
    IDatasourceService m_datasourceService;

    @Override
    public CommandParams preProcess(CommandParams params) {
        return params;
    }

    @Override
    public VizqlWorkerCommand.CommandResult postProcess(CommandParams params, VizqlWorkerCommand.CommandResult result) {
    	JsonNode rootJson = null;
        try {
            // A result that is not valid JSON ends the call with a runtime exception carrying a
            // fixed error code.
            rootJson = MAPPER.readTree(result.getResult().toStringUtf8());
        }
        catch (IOException e) {
            throw new TableauRuntimeException("Error reading command result", new ServerStatusInfo(new TableauErrorCode(0x2312164a), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
        VizqlWorkerCommand.CommandResult response = result;
        // findValue searches the whole tree and returns the first field named commandReturn at any
        // depth, or null.
        JsonNode commandReturn = rootJson.findValue("commandReturn");

        ParamName.ParamNameMap paramNameMap = ParamName.getDocParams(params.getVizqlSession().getNativeSession());
        IAuthenticatedUser authUser = getAuthenticatedUser();

        // this will be the param that we set
        String lastPublishedAt = "";

        try {
            // If commandReturn is missing or not an object, or the URL key is absent, an exception
            // is thrown here and caught below; the publish time is then not added.
            String repoUrl = ((ObjectNode) commandReturn).get(paramNameMap.get(2746)).textValue();
            IDatasource datasource = m_datasourceService.findByRepositoryUrl(repoUrl, authUser.getSiteId());

            // A new formatter per call, because SimpleDateFormat holds mutable state and this
            // singleton bean may run on several threads.
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_ISO8601);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // With no matching data source the key is still written, holding an empty string.
            lastPublishedAt = datasource == null ? lastPublishedAt : dateFormat.format(datasource.getLastPublishedAt());
            ((ObjectNode) commandReturn).put(paramNameMap.get(2176), lastPublishedAt);
        } catch (Exception ex) {
            LOGGER.error("Couldn't get the data source");
        } finally {
            // Runs even after a caught failure, so the caller always gets the tree as parsed, with
            // or without the new field, never the original result object.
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

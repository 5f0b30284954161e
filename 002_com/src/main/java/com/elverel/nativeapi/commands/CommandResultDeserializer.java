/*
 * Pulls one named value out of a worker CommandResult whose payload is JSON, converting it through
 * a Parameter parser. extract parses the UTF-8 payload, finds the field anywhere in the tree and
 * hands that node to the parser. The typed helpers only choose the matching parser, each
 * constructed with true. Unlike CommandHandler.doCommand, which falls back to the parser's default
 * value, an unparseable payload here raises TableauRuntimeException.
 */
package com.elverel.nativeapi.commands;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.nativeapi.util.BooleanParameter;
import com.elverel.nativeapi.util.LongParameter;
import com.elverel.nativeapi.util.Parameter;
import com.elverel.nativeapi.util.StringListParameter;
import com.elverel.nativeapi.util.StringMapParameter;
import com.elverel.nativeapi.util.StringParameter;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class CommandResultDeserializer {
    public static <T> T extract(VizqlWorkerCommand.CommandResult result, String returnParam, Parameter<T> paramParser, String command) {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = null;
        try {
            // A parse error is swallowed so that root stays null; the exception below is then
            // thrown instead, quoting the command, the wanted field and the raw payload.
            root = mapper.readTree(result.getResult().toStringUtf8());
        } catch (IOException e) {
            // allowed to fail.
        }
        if (root != null) {
            // findValue returns the first field named returnParam found in a depth-first search of
            // the whole tree, or null if there is none, so the parser may receive null.
            return paramParser.parsedValue(root.findValue(returnParam));
        }
        throw new TableauRuntimeException("Command " + command + " requires response for " + returnParam + " but response was " + result.getResult() + ".", 
                new ServerStatusInfo(new TableauErrorCode(-432302042),	TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }

    public static List<String> extractStringList(VizqlWorkerCommand.CommandResult result, String returnParam, String command) {
        return extract(result, returnParam, new StringListParameter(true), command);
    }

    public static Map<String,String> extractStringMap(VizqlWorkerCommand.CommandResult result, String returnParam, String command) {
        return extract(result, returnParam, new StringMapParameter(true), command);
    }

    public static String extractString(VizqlWorkerCommand.CommandResult result, String returnParam, String command) {
        return extract(result, returnParam, new StringParameter(true), command);
    }

    /**
     * The return type is a primitive, so the boxed Long from the parser is unboxed here; if the
     * parser ever returned null, this would throw NullPointerException.
     */
    public static long extractLong(VizqlWorkerCommand.CommandResult result, String returnParam, String command) {
        return extract(result, returnParam, new LongParameter(true), command);
    }

    public static boolean extractBoolean(VizqlWorkerCommand.CommandResult result, String returnParam, String command) {
        return extract(result, returnParam, new BooleanParameter(true), command);
    }
}

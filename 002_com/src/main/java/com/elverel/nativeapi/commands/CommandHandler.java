package com.elverel.nativeapi.commands;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.nativeapi.dll.StringOptionTable;
import com.elverel.nativeapi.dll.VQLSessionDelegate;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.nativeapi.util.Parameter;

import java.io.IOException;

/**
 * Executes Commands into the back-end Native API WebServer wrapper.<br>
 * See {@link CommandName} for available commands.<br>
 *
 */
public final class CommandHandler {
    private CommandHandler() {
        // Prevents instances.
    }

    /**
     * @param sessionId
     *            to run command against.
     * @param cns
     *            namespace for command
     * @param cmd
     *            command to execute
     * @param args
     *            list of arguments
     * @return the result string
     */
    public static String executeForSession(IVqlSessionId sessionId, CommandNamespace cns, CommandName cmd,
            StringOptionTable args) {
        return VQLSessionDelegate.ExecuteCommandForSessionInternal(sessionId.toString(), cns.toString(),
                cmd.toString(), args);
    }

    /**
     * Runs the command and reads returnParam from the JSON response. findValue searches the whole
     * tree, so the first field with that name at any depth wins.
     */
    public static <T> T doCommand(StringOptionTable args, CommandNamespace namespace, CommandName command,
            String returnParam, Parameter<T> paramParser, IVqlSessionId sessionId) {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = null;
        String response = executeForSession(sessionId, namespace, command, args);
        // A response that is not valid JSON leaves root null, and the parser's default gets the
        // raw response text instead.
        try {
            root = mapper.readTree(response);
        } catch (IOException e) {
            // allowed to fail.
        }
        if (root != null) {
            // findValue returns null when no field has that name, and the null is passed to
            // parsedValue unchanged.
            return paramParser.parsedValue(root.findValue(returnParam));
        }
        return paramParser.defaultValue(command.toString(), returnParam, response);
    }

    /**
     * Runs the command without reading anything from it; the response string is discarded.
     */
    public static void doCommand(StringOptionTable args, CommandNamespace namespace, CommandName command,
            IVqlSessionId sessionId) {
        executeForSession(sessionId, namespace, command, args);
    }

}

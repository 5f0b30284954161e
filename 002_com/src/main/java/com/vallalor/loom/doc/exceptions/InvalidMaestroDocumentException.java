/*
 * Checked exception carrying a server status and a message key with its arguments.
 */
package com.vallalor.loom.doc.exceptions;

import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A flow document that cannot be read or used: its status, and the key and arguments of the
 * message shown for it.
 */
public class InvalidMaestroDocumentException extends Exception implements IStatusException {
    private static final long serialVersionUID = 1L;

    private final transient ServerStatusInfo m_serverStatusInfo;
    private final String m_messageKey;
    private final transient Object[] m_messageArgs;

    public InvalidMaestroDocumentException(ServerStatusInfo serverStatusInfo, String messageKey, Object... messageArgs) {
        // The text is the key alone, or the key, a colon and the arguments joined by commas: key
        // "doc.bad" with "a" and 3 gives "doc.bad: a, 3".
        super(messageArgs == null || messageArgs.length == 0 ? messageKey
                : messageKey + ": " + Arrays.stream(messageArgs).map(String::valueOf).collect(Collectors.joining(", ")));
        m_serverStatusInfo = serverStatusInfo;
        m_messageKey = messageKey;
        // A null argument array becomes empty, and the array is cloned so later changes by the
        // caller do not reach it.
        m_messageArgs = messageArgs == null ? new Object[0] : messageArgs.clone();
    }

    @Override
    public ServerStatusInfo getServerStatusInfo() {
        return m_serverStatusInfo;
    }

    public String getMessageKey() {
        return m_messageKey;
    }

    public Object[] getMessageArgs() {
        // Hands out a clone so callers cannot change the held array.
        return m_messageArgs.clone();
    }
}

/*
 * Pairs an unchecked exception with a status, so that ServerStatusInfo.getInnermostStatusInfo can
 * find it along a cause chain. The four constructors mirror RuntimeException's message and cause
 * forms.
 */
package com.elverel.server.status.reporting;

/**
 * An unchecked exception that carries a {@link ServerStatusInfo}.
 */
public class TableauRuntimeException extends RuntimeException implements IStatusException {

    /**
     * The status is not checked for null. A null one is skipped by getInnermostStatusInfo and does
     * not hide a deeper status.
     */
    private final ServerStatusInfo m_serverStatusInfo;

    public TableauRuntimeException(ServerStatusInfo serverStatusInfo) {
        super();
        m_serverStatusInfo = serverStatusInfo;
    }

    public TableauRuntimeException(ServerStatusInfo serverStatusInfo, Throwable cause) {
        super(cause);
        m_serverStatusInfo = serverStatusInfo;
    }

    public TableauRuntimeException(String message, ServerStatusInfo serverStatusInfo) {
        super(message);
        m_serverStatusInfo = serverStatusInfo;
    }

    public TableauRuntimeException(String message, ServerStatusInfo serverStatusInfo, Throwable cause) {
        super(message, cause);
        m_serverStatusInfo = serverStatusInfo;
    }

    @Override
    public ServerStatusInfo getServerStatusInfo() {
        return m_serverStatusInfo;
    }
}

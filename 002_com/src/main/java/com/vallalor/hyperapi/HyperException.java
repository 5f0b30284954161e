package com.vallalor.hyperapi;

/**
 * An error reported by the engine or raised while talking to it, with the SQLSTATE when there is one.
 */
public class HyperException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final String m_mainMessage;
    private final String m_sqlState;

    public HyperException(String mainMessage, String sqlState, Throwable cause) {
        super(sqlState == null || sqlState.isEmpty() ? mainMessage : mainMessage + " (SQLSTATE " + sqlState + ")", cause);
        m_mainMessage = mainMessage;
        m_sqlState = sqlState == null ? "" : sqlState;
    }

    public String getMainMessage() {
        return m_mainMessage;
    }

    public String getSqlState() {
        return m_sqlState;
    }
}

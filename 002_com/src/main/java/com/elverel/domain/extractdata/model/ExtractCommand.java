package com.elverel.domain.extractdata.model;

/**
 * A command issued to the extract service, and the last known state of it.
 */
public class ExtractCommand {
    private final String m_commandId;
    private ExtractStatus m_status;

    public ExtractCommand(String commandId, ExtractStatus status) {
        m_commandId = commandId;
        m_status = status;
    }

    public String getCommandId() {
        return m_commandId;
    }

    public ExtractStatus getStatus() {
        return m_status;
    }

    public void setStatus(ExtractStatus status) {
        m_status = status;
    }
}

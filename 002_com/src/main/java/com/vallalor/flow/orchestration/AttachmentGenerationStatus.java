/*
 * Wraps the orchestration service's attachment status response and reads each field from it on
 * demand. getStatus converts the wire status with the same rule that flow run status uses.
 */
package com.vallalor.flow.orchestration;

import com.vallalor.flow.orchestration.protobuf.AttachmentGenerationStatusResponse;

/** The progress of making the attachment of a flow run's output. */
public final class AttachmentGenerationStatus {

    public enum Status {
        NOT_STARTED, INITIALIZATION, RUNNING, SUCCESS, FAILURE
    }

    private final AttachmentGenerationStatusResponse m_message;

    public AttachmentGenerationStatus(AttachmentGenerationStatusResponse message) {
        m_message = message;
    }

    public Status getStatus() {
        // An unrecognized wire value becomes FAILURE. Any other wire constant needs a constant of
        // the same name here, or Enum.valueOf throws IllegalArgumentException.
        return FlowRunStatus.toStatus(m_message.getStatus(), Status.class);
    }

    public long getStartTime() {
        return m_message.getStartTime();
    }

    public long getEndTime() {
        return m_message.getEndTime();
    }

    public String getErrorMsg() {
        return m_message.getErrorMsg();
    }

    /** The stored attachment, once made. */
    public String getSosId() {
        return m_message.getSosId();
    }
}

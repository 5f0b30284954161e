package com.vallalor.flow.orchestration;

import com.vallalor.flow.orchestration.protobuf.OutputNodeStatusMessage;

import java.util.List;
import java.util.stream.Collectors;

/** The progress of one output node of a flow run. */
public final class OutputNodeStatus {

    public enum Status {
        NOT_STARTED, INITIALIZATION, RUNNING, SUCCESS, FAILURE
    }

    private final OutputNodeStatusMessage m_message;
    private final List<FlowRunError> m_errors;

    public OutputNodeStatus(OutputNodeStatusMessage message) {
        m_message = message;
        m_errors = message.getErrorsList().stream().map(FlowRunError::new).collect(Collectors.toUnmodifiableList());
    }

    public String getOutputNodeId() {
        return m_message.getOutputNodeId();
    }

    public Status getStatus() {
        return FlowRunStatus.toStatus(m_message.getStatus(), Status.class);
    }

    /** Milliseconds since the epoch; 0 when not yet started. */
    public long getStartTime() {
        return m_message.getStartTime();
    }

    /** Milliseconds since the epoch; 0 when not yet ended. */
    public long getEndTime() {
        return m_message.getEndTime();
    }

    public long getRowsProcessed() {
        return m_message.getRowsProcessed();
    }

    public List<FlowRunError> getErrors() {
        return m_errors;
    }

    /** The luid of the data source the node published, if any. */
    public String getDatasourceId() {
        return m_message.getDatasourceId();
    }

    /** The uri of the data role the node wrote, if any. */
    public String getDataRoleId() {
        return m_message.getDataRoleId();
    }
}

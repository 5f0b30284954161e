package com.vallalor.flow.orchestration;

import com.vallalor.flow.orchestration.protobuf.FlowRunStatusResponse;
import com.vallalor.flow.orchestration.protobuf.RunStatus;

import java.util.List;
import java.util.stream.Collectors;

/** The progress of a flow run as the orchestration service reports it. */
public final class FlowRunStatus {

    public enum Status {
        NOT_STARTED, INITIALIZATION, RUNNING, SUCCESS, FAILURE
    }

    private final FlowRunStatusResponse m_message;
    private final List<OutputNodeStatus> m_outputNodeStatuses;

    public FlowRunStatus(FlowRunStatusResponse message) {
        m_message = message;
        m_outputNodeStatuses = message.getOutputNodeStatusesList().stream().map(OutputNodeStatus::new)
                .collect(Collectors.toUnmodifiableList());
    }

    public String getFlowRunId() {
        return m_message.getFlowRunId();
    }

    public Status getStatus() {
        return toStatus(m_message.getStatus(), Status.class);
    }

    public long getStartTime() {
        return m_message.getStartTime();
    }

    /** Milliseconds since the epoch; 0 when the run has not ended. */
    public long getEndTime() {
        return m_message.getEndTime();
    }

    public String getErrorMsg() {
        return m_message.getErrorMsg();
    }

    public List<OutputNodeStatus> getOutputNodeStatuses() {
        return m_outputNodeStatuses;
    }

    /** The constant of the same name; an unknown wire value counts as a failure. */
    static <E extends Enum<E>> E toStatus(RunStatus status, Class<E> type) {
        return status == RunStatus.UNRECOGNIZED ? Enum.valueOf(type, "FAILURE") : Enum.valueOf(type, status.name());
    }
}

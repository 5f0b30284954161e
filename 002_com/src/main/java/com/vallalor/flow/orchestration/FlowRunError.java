/*
 * Gives read access to one error reported by a flow run's output node. Each getter reads its
 * protobuf field straight from the wrapped message. OutputNodeStatus builds one of these for each
 * entry of its errors list.
 */
package com.vallalor.flow.orchestration;

import com.vallalor.flow.orchestration.protobuf.FlowRunErrorMessage;

import java.util.List;

/** An error an output node of a flow run reported. */
public final class FlowRunError {
    private final FlowRunErrorMessage m_message;

    public FlowRunError(FlowRunErrorMessage message) {
        m_message = message;
    }

    public String getErrorType() {
        return m_message.getErrorType();
    }

    public String getErrorMsg() {
        return m_message.getErrorMsg();
    }

    public String getErrorConnectionId() {
        return m_message.getErrorConnectionId();
    }

    public String getErrorConnectionName() {
        return m_message.getErrorConnectionName();
    }

    public String getErrorNodeId() {
        return m_message.getErrorNodeId();
    }

    public String getErrorNodeName() {
        return m_message.getErrorNodeName();
    }

    public String getExceptionClassName() {
        return m_message.getExceptionClassName();
    }

    public String getStacktrace() {
        return m_message.getStacktrace();
    }

    /**
     * Protobuf returns a repeated field as an unmodifiable list, so callers cannot change the
     * parameters through it.
     */
    public List<String> getErrorMessageParams() {
        return m_message.getErrorMessageParamsList();
    }

    public String getErrorSource() {
        return m_message.getErrorSource();
    }

    public int getErrorCode() {
        return m_message.getErrorCode();
    }

    public int getStatusCode() {
        return m_message.getStatusCode();
    }

    @Override
    public String toString() {
        // Shows only the connection, node, type and message, and leaves out the stack trace, codes
        // and parameters, for example {connectionId: c1, nodeId: n2, errorType: T, errorMsg: m}.
        return "{connectionId: " + getErrorConnectionId() + ", nodeId: " + getErrorNodeId()
                + ", errorType: " + getErrorType() + ", errorMsg: " + getErrorMsg() + "}";
    }
}

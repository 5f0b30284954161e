/*
 * Carries the details of one flow run error: the run and run spec ids, output step, error type and
 * message, the connection and node involved, exception class, stack trace, message parameters,
 * error source and site id. The full constructor stores every value as given. The shorter one
 * delegates to it and fills the fields it does not take with empty defaults. All fields are final
 * and exposed only through getters.
 */
package com.elverel.domain.content.flows;

import java.util.ArrayList;
import java.util.List;

public class FlowRunErrorParams {

    /**
     * Boxed, so it may be null, unlike flowRunSpecId, which is a plain int.
     */
    private final Integer m_flowRunId;
    private final int m_flowRunSpecId;
    private final String m_flowOutputStepStepId;
    private final String m_errorType;
    private final String m_errorMessage;
    private final String m_connectionId;
    private final String m_connectionName;
    private final String m_nodeId;
    private final String m_nodeName;
    private final String m_exceptionClassName;
    private final String m_stacktrace;
    /**
     * Stored and returned by reference: the full constructor keeps the caller's list, so later
     * changes to that list show through getErrorMessageParams.
     */
    private final List<String> m_errorMessageParams;
    private final Integer m_siteId;
    private final String m_errorSource;


    /**
     * errorSource comes before siteId in both constructors, the reverse of the field order; the
     * argument order in the delegating call relies on this.
     */
    public FlowRunErrorParams(Integer flowRunId,
                              int flowRunSpecId,
                              String flowOutputStepStepId,
                              String errorType,
                              String errorMessage,
                              String connectionId,
                              String connectionName,
                              String nodeId,
                              String nodeName,
                              String exceptionClassName,
                              String stacktrace,
                              List<String> errorMessageParams,
                              String errorSource,
                              Integer siteId) {
        m_flowRunSpecId = flowRunSpecId;
        m_flowRunId = flowRunId;
        m_flowOutputStepStepId = flowOutputStepStepId;
        m_errorType = errorType;
        m_errorMessage = errorMessage;
        m_connectionId = connectionId;
        m_connectionName = connectionName;
        m_nodeId = nodeId;
        m_nodeName = nodeName;
        m_exceptionClassName = exceptionClassName;
        m_stacktrace = stacktrace;
        m_errorMessageParams = errorMessageParams;
        m_errorSource = errorSource;
        m_siteId = siteId;
    }

    public FlowRunErrorParams(Integer flowRunId,
                             int flowRunSpecId,
                             String flowOutputStepStepId,
                             String errorType,
                             String errorMessage,
                             String connectionId,
                             String nodeId,
                             String exceptionClassName,
                             String errorSource,
                              Integer siteId) {
        // Sets connection name, node name and stack trace to empty strings and passes a new empty
        // ArrayList for the message parameters. With this constructor those getters therefore
        // return empty values rather than null.
        this(flowRunId,
                flowRunSpecId,
                flowOutputStepStepId,
                errorType,
                errorMessage,
                connectionId,
                "",
                nodeId,
                "",
                exceptionClassName,
                "",
                new ArrayList<>(),
                errorSource,
                siteId);
    }

    public int getFlowRunSpecId() {
        return m_flowRunSpecId;
    }
    public Integer getFlowRunId() { return m_flowRunId; }
    public String getFlowOutputStepStepId() { return m_flowOutputStepStepId; }
    public String getErrorType() { return m_errorType; }
    public String getErrorMessage() { return m_errorMessage; }
    public String getConnectionId() { return m_connectionId; }
    public String getNodeId() { return m_nodeId; }

    public String getStacktrace() { return m_stacktrace; }
    public String getExceptionClassName() { return m_exceptionClassName; }
    public String getConnectionName() { return m_connectionName; }
    public String getNodeName() { return m_nodeName; }
    public List<String> getErrorMessageParams () { return m_errorMessageParams; }
    public String getErrorSource() { return m_errorSource; }
    public Integer getSiteId() { return m_siteId; }
}

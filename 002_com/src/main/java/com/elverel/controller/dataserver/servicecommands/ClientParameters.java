/*
 * Holds the client context that goes with a query and renders its identifiers as one packed
 * logging element. The query category is kept apart and never enters the packed text. Only the
 * client type, process, thread, request and session ids are considered. When all five are null or
 * empty, the packed context is an empty string.
 */
package com.elverel.controller.dataserver.servicecommands;

public class ClientParameters
{
    private String m_queryCategory;

    private String m_clientType;

    private String m_processId;

    private String m_threadId;

    private String m_requestId;

    private String m_sessionId;

    public ClientParameters(String queryCategory, String clientType, String processId, String threadId, String requestId, String sessionId)
    {
        m_queryCategory = queryCategory;
        m_clientType = clientType;
        m_processId = processId;
        m_threadId = threadId;
        m_requestId = requestId;
        m_sessionId = sessionId;
    }

    /**
     * Leaves the five context fields null, so getPackedLoggingContext returns an empty string for
     * objects built this way.
     */
    public ClientParameters(String queryCategory)
    {
        m_queryCategory = queryCategory;
    }

    /**
     * Writes an opening pack tag with one attribute for each non-empty field, in the fixed order
     * below, then a closing tag; for example client type web and request id r1 give <pack
     * client-type='web' requestid='r1'>, a newline, </pack> and a newline.
     */
    public String getPackedLoggingContext()
    {
        StringBuilder sb = new StringBuilder();
        if (hasSomeParameters()) {
            sb.append("<pack ");

            if (m_clientType != null && !m_clientType.isEmpty()) {
                sb.append("client-type='" + m_clientType + "'");
            }

            if (m_processId != null && !m_processId.isEmpty()) {
                sb.append(" procid='" + m_processId + "'");
            }

            if (m_threadId != null && !m_threadId.isEmpty()) {
                sb.append(" tid='" + m_threadId + "'");
            }

            if (m_requestId != null && !m_requestId.isEmpty()) {
                sb.append(" requestid='" + m_requestId + "'");
            }

            if (m_sessionId != null && !m_sessionId.isEmpty()) {
                sb.append(" sessionid='" + m_sessionId + "'");
            }

            sb.append(">\n</pack>\n");
        }

        return sb.toString();
    }

    /**
     * True as soon as any one of the five context fields holds text; the query category is not
     * counted.
     */
    private boolean hasSomeParameters()
    {
        if (isNullOrEmpty(m_clientType) && isNullOrEmpty(m_processId) && isNullOrEmpty(m_threadId)
            && isNullOrEmpty(m_requestId) && isNullOrEmpty(m_sessionId)) {
            return false;
        }
        return true;
    }

    private boolean isNullOrEmpty(String input)
    {
        return input == null || input.isEmpty();
    }

    public String getQueryCategory()
    {
        return m_queryCategory;
    }

    public String getClientType()
    {
        return m_clientType;
    }

    public String getProcessId()
    {
        return m_processId;
    }

    public String getThreadId()
    {
        return m_threadId;
    }

    public String getRequestId()
    {
        return m_requestId;
    }

    public String getSessionId()
    {
        return m_sessionId;
    }
}

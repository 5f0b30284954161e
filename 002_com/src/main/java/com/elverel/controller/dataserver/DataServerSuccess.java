package com.elverel.controller.dataserver;

import java.util.Collection;

import org.slf4j.MDC;

/**
 * Result of a successful data-server call. Identity fields are taken from the calling thread's MDC
 * when it is constructed, and the builder can override any of them afterwards.
 */
public class DataServerSuccess {
    private final int m_httpCode;
    private String m_msg;
    private IQueryResultData m_queryResult;
    private String m_routingId;
    private String m_sessionId;
    private String m_requestId;
    private String m_viewerLuid;
    private String m_viewerName;
    private String m_siteLuid;
    private String m_siteName;
    private String m_userLuid;
    private String m_userName;
    private Integer m_datasourceId;
    private Collection<String> m_extractGuids;

    public DataServerSuccess(int httpCode, String msg) {
        m_httpCode = httpCode;
        m_msg = msg;
        // This runs in the constructor, so it reads the MDC of the thread that creates the object.
        // Building on another thread picks up that thread's values.
        updateFromMDC();
    }

    /**
     * The HTTP response code to associate with this result object. Response codes on the success path should
     * all be in the 200 or 300 range.
     */
    public int getHttpResponseCode() {
        return m_httpCode;
    }

    /** An optional message to provide additional information about the success conditions reported. */
    public String getMsg() {
        return m_msg;
    }

    /** If this success has a query result, returns it. Returns null if no result was provided. */
    public IQueryResultData getQueryResult() {
        return m_queryResult;
    }

    /** The request ID that triggered the success response. */
    public String getRequestId() {
        return m_requestId;
    }

    /** The data session ID for the data session in which the success occurred. */
    public String getSessionId() {
        return m_sessionId;
    }

    /** The routing ID for the data session in which the success occurred. */
    public String getRoutingId() {
        return m_routingId;
    }

    /** The LUID of the user that triggered the success response. */
    public String getUserLuid() {
        return m_userLuid;
    }

    /** The name of the user that triggered the success response. */
    public String getUserName() {
        return m_userName;
    }

    /** The LUID of the viewer that triggered the success response. */
    public String getViewerLuid() {
        return m_viewerLuid;
    }

    /** The name of the viewer that triggered the success response. */
    public String getViewerName() {
        return m_viewerName;
    }

    /** The LUID of the site for the user session */
    public String getSiteLuid() {
        return m_siteLuid;
    }

    /** The name of the site for the user session */
    public String getSiteName() {
        return m_siteName;
    }
    
    /** The ID of the data source involved in the success response */
    public Integer getDatasourceId() {
        return m_datasourceId;
    }
    
    /** The GUIDs of the extracts associated with current sessionId */
    public Collection<String> getExtractGuids() {
        return m_extractGuids;
    }

    /**
     * MDC.get returns null for keys that are not set, so any of these fields can be null.
     */
    private void updateFromMDC() {
        // Always grab the current MDC values as our defaults
        m_userLuid = MDC.get("userLuid");
        m_userName = MDC.get("userName");
        m_siteLuid = MDC.get("siteLuid");
        m_siteName = MDC.get("siteName");
        m_requestId = MDC.get("requestId");
        // The "datasessionid" MDC key fills the routing ID. The session ID is never read from the
        // MDC and stays null unless setSessionId is called.
        m_routingId = MDC.get("datasessionid");
    }
    
    /**
     * All setters change one shared instance. build() returns that same object every time, so a
     * setter called after build() still changes it.
     */
    public static class DataServerSuccessBuilder {
        private final DataServerSuccess m_instance;
        
        /**
         * The instance is created here, so its MDC defaults come from this thread at this moment.
         * Any setter called later replaces the default.
         */
        public DataServerSuccessBuilder(int statusCode, String msg) {
            m_instance = new DataServerSuccess(statusCode, msg);
        }
        
        public DataServerSuccessBuilder setQueryResult(IQueryResultData queryResult) {
            m_instance.m_queryResult = queryResult;
            return this;
        }
        
        public DataServerSuccessBuilder setRequestId(String requestId) {
            m_instance.m_requestId = requestId;
            return this;
        }

        public DataServerSuccessBuilder setRoutingId(String routingId) {
            m_instance.m_routingId = routingId;
            return this;
        }

        public DataServerSuccessBuilder setSessionId(String sessionId) {
            m_instance.m_sessionId = sessionId;
            return this;
        }

        public DataServerSuccessBuilder setUserLuid(String userLuid) {
            m_instance.m_userLuid = userLuid;
            return this;
        }

        public DataServerSuccessBuilder setUserName(String userName) {
            m_instance.m_userName = userName;
            return this;
        }

        public DataServerSuccessBuilder setViewerLuid(String viewerLuid) {
            m_instance.m_viewerLuid = viewerLuid;
            return this;
        }

        public DataServerSuccessBuilder setViewerName(String viewerName) {
            m_instance.m_viewerName = viewerName;
            return this;
        }

        public DataServerSuccessBuilder setSiteLuid(String siteLuid) {
            m_instance.m_siteLuid = siteLuid;
            return this;
        }

        public DataServerSuccessBuilder setSiteName(String siteName) {
            m_instance.m_siteName = siteName;
            return this;
        }
        
        public DataServerSuccessBuilder setDatasourceId(Integer datasourceId) {
            m_instance.m_datasourceId = datasourceId;
            return this;
        }
        
        /**
         * The collection is stored by reference and is not copied.
         */
        public DataServerSuccessBuilder setExtractGuids(Collection<String> extractGuids) {
            m_instance.m_extractGuids = extractGuids;
            return this;
        }
        
        public DataServerSuccess build() {
            return m_instance;
        }
    }
}

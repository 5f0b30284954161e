package com.elverel.controller.dataserver;

import com.elverel.controller.dataserver.util.ErrorXmlGenerator;
import com.elverel.web.utils.ResponseWriterUtil;
import com.elverel.web.utils.SimpleParams;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Last-resort handler for unhandled throwables and unknown routes.
 */
@Component
public class ExceptionController
{
    private final Logger m_logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Generically handle throwables as a last line of defense, logging them and writing an error XML
     * response with status 500.
     *
     * @param throwable object to inspect/process
     * @param request request, as a source of request and session identifiers
     * @param response response sent by the service
     */
    public void handleThrowable(Throwable throwable, HttpServletRequest request, HttpServletResponse response)
    {
        // All work sits inside this try, so a failure while logging or writing the response never
        // escapes the last-resort handler.
        try {
            String unhandledExceptionMsg = "Unhandled exception caught";
                        
            String requestId = getRequestIdFromRequest(request);
            String dataSessionId = getDataSessionIdFromRequest(request);
            String loggingCtx = getLoggingCtxFromRequest(request);
            
            // Missing identifiers are logged as "-", keeping the message format fixed.
            unhandledExceptionMsg = unhandledExceptionMsg + String.format(" request-id: %s; data-sess: %s; vizql-sess: %s",  
                    requestId != null ? requestId : "-",
                    dataSessionId != null ? dataSessionId : "-",
                    loggingCtx != null ? loggingCtx : "-");
            
            m_logger.error(unhandledExceptionMsg, throwable);
    
            // getMessage may be null, and the class name is used then so the error XML always
            // carries a message.
            String message = throwable.getMessage();
            if (message == null) {
                // todo what message to use here
                message = throwable.getClass().getName();
            }
            String errorXml = ErrorXmlGenerator.getErrorXmlString("Unknown", message, requestId, dataSessionId, loggingCtx);  
            ResponseWriterUtil.writeXMLToResponse(errorXml, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, response);
        } catch (Throwable e) {
            // don't propagate errors resulting from writing the error response; just log them
            m_logger.error("Error while handling throwable", e);
        }
    }
        
    private String getLoggingCtxFromRequest(HttpServletRequest request) 
    {
        if (request == null) {
            return null;
        }
        
        // The logging context comes from request parameters, while the request id comes from the
        // X-Request-Id header.
        SimpleParams params = new SimpleParams(request.getParameterMap());
        return params.get("logging-ctx");
    } 
    
    private String getRequestIdFromRequest(HttpServletRequest request)
    {
        if (request == null) {
            return null;
        }
        return request.getHeader("X-Request-Id");        
    }
    
    private String getDataSessionIdFromRequest(HttpServletRequest request)
    {
        if (request == null) {
            return null;
        }
        
        String dataSessionId = null;
        
        // we should only get one dataSessionId. Double check and take the first one.
        String[] dataSessionIds = request.getParameterValues("session-id");
        if (dataSessionIds != null) {
            // The assert only runs with assertions enabled. Otherwise extra values are ignored and
            // the first is used.
            assert dataSessionIds.length == 1;
            dataSessionId = dataSessionIds[0];
        }
        return dataSessionId;
    }

    public void handleUnknownRoute(HttpServletResponse response) throws Exception
    {
        // A fixed body that echoes nothing from the request.
        String xml = "<?xml version='1.0' encoding='utf-8' ?>" +
              "<resource-not-found/>";
        ResponseWriterUtil.writeXMLToResponse(xml, HttpServletResponse.SC_NOT_FOUND, response);
    }

}

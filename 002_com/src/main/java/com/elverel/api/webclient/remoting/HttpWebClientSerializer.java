/*
 * Turns remote-call results and errors into JSON strings through WebClientSerializer and writes
 * them to the servlet response as UTF-8 application/json. Methods without a status argument send
 * HTTP 200, the error writers included, so a client can only tell those errors apart by the body.
 * The WithStatus variants take the status code from their caller. Call-response objects go through
 * writeResponseIntoString, while plain objects and error code/message pairs go through the
 * serializer's create methods.
 */
package com.elverel.api.webclient.remoting;

import com.elverel.web.utils.ResponseWriterUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;

public class HttpWebClientSerializer {
    private static final String RESPONSE_CONTENT_TYPE = "application/json";

    private final WebClientSerializer m_webClientSerializer;

    public HttpWebClientSerializer(WebClientSerializer serializer) {
        m_webClientSerializer = serializer;
    }

    /**
     * Overload choice follows the argument's static type: an IRemoteCallResponse selects this
     * method, and any other type selects the Object overload below.
     */
    public void writeResponse(IRemoteCallResponse responseObject, HttpServletResponse httpResponse) throws IOException {
        String callResponse = m_webClientSerializer.writeResponseIntoString(responseObject);
        ResponseWriterUtil.writeTextToResponse(callResponse, "UTF-8", RESPONSE_CONTENT_TYPE, HttpStatus.OK.value(), httpResponse);
    }

    public void writeResponse(Object object, HttpServletResponse httpResponse) throws IOException {
        String callResponse = m_webClientSerializer.createWebClientResponse(object);
        ResponseWriterUtil.writeTextToResponse(callResponse, "UTF-8", RESPONSE_CONTENT_TYPE, HttpStatus.OK.value(), httpResponse);
    }

    /**
     * Same body as writeResponse(Object, ...), but the caller supplies the HTTP status.
     */
    public void writeResponseWithStatus(Object object, int status, HttpServletResponse httpResponse) throws IOException {
        String callResponse = m_webClientSerializer.createWebClientResponse(object);
        ResponseWriterUtil.writeTextToResponse(callResponse, "UTF-8", RESPONSE_CONTENT_TYPE, status, httpResponse);
    }

    /**
     * The error code and message are put in the body, while the HTTP status stays 200.
     */
    public void writeErrorResponse(int errorCode, String message, HttpServletResponse httpResponse) throws IOException {
        String errorResponse = m_webClientSerializer.createWebClientErrorResponse(errorCode, message);
        ResponseWriterUtil.writeTextToResponse(errorResponse, "UTF-8", RESPONSE_CONTENT_TYPE, HttpStatus.OK.value(), httpResponse);
    }

    public void writeErrorResponseWithStatus(int errorCode, String message, int status, HttpServletResponse httpResponse) throws IOException {
        String errorResponse = m_webClientSerializer.createWebClientErrorResponse(errorCode, message);
        ResponseWriterUtil.writeTextToResponse(errorResponse, "UTF-8", RESPONSE_CONTENT_TYPE, status, httpResponse);
    }

    /**
     * Like the overload above, but also passes a map of extra key/value metadata to the serializer
     * for the error body.
     */
    public void writeErrorResponseWithStatus(int errorCode, String message, int status, Map<String, String> errorMetadata, HttpServletResponse httpResponse) throws IOException {
        String errorResponse = m_webClientSerializer.createWebClientErrorResponse(errorCode, message, errorMetadata);
        ResponseWriterUtil.writeTextToResponse(errorResponse, "UTF-8", RESPONSE_CONTENT_TYPE, status, httpResponse);
    }
}

package com.elverel.controller.vizql.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Performs the outgoing GET for the CORS proxy from the attributes set by CORSProxyFilter. It
 * relays the upstream status, content type and body to the client. Only GET is handled.
 */
public class CORSProxyServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(
            final HttpServletRequest request,
            final HttpServletResponse response)
                    throws ServletException, IOException {
        // Try to send an error if it happens.
        try {
            // The filter should set the target URL for us.
            final String targetUrl = getAttributeDefaultNull(request, CORSProxyFilter.TARGET_URL_KEY);

            // Reached without the filter, the attribute is absent and the request gets a 400.
            if (targetUrl != null) {
                // useSystemProperties makes the client honour the JVM's standard proxy and TLS
                // system properties.
                try (CloseableHttpClient client = HttpClients.custom().useSystemProperties().build()) {

                // Prepare the request
                HttpGet method = new HttpGet(targetUrl);

                // Copy all headers from the request to the method's headers
                String joinedHeadersToCopy =
                        getAttributeDefaultNull(request, CORSProxyFilter.HEADER_NAMES_KEY);
                if (joinedHeadersToCopy != null) {
                    String[] headersToCopy =
                            joinedHeadersToCopy.split(CORSProxyFilter.HEADER_NAME_DELIMITER_KEY, 0);
                    // The filter stored each header's value in an attribute named after the header
                    // itself.
                    if (headersToCopy.length > 0) {
                        setHeadersFromAttributes(request, headersToCopy, method);
                    }
                }

                // Actually make the request and get response.
                HttpResponse methodResponse = client.execute(method);

                // Set out response status code if present from the method
                StatusLine status = methodResponse.getStatusLine();
                if (status != null) {
                    // The upstream status is relayed as is, including error codes.
                    response.setStatus(status.getStatusCode());
                }

                // Set out response content type if present from the method
                Header contentType = methodResponse.getFirstHeader("Content-Type");
                if (contentType != null) {
                    // Only Content-Type is relayed; all other upstream headers are dropped.
                    response.setContentType(contentType.getValue());
                }

                // Set out response content from the method entity
                HttpEntity entity = methodResponse.getEntity();
                if (entity != null) {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = entity.getContent();
                        out = response.getOutputStream();

                        IOUtils.copy(in, out);

                        // Closed here with the references then nulled, so the finally block closes
                        // them only when the copy threw.
                        IOUtils.closeQuietly(out);
                        IOUtils.closeQuietly(in);
                        out = null;
                        in = null;
                    } finally {
                        if (out != null) {
                            IOUtils.closeQuietly(out);
                        }

                        if (in != null) {
                            IOUtils.closeQuietly(in);
                        }
                    }
                }
                }
            } else {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Target URL must be set.");
            }
        } catch (final Exception ex) {
            // Any failure becomes a 500 with the exception message, including upstream connection
            // errors. If the response is already committed, sendError throws
            // IllegalStateException.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
        }
    }

    /**
     * Gets the attribute value as a string, or null if it is not set.
     *
     * @param request
     * @param attributeName
     */
    private String getAttributeDefaultNull(
            final HttpServletRequest request,
            final String attributeName) {
        String attributeValue = null;
        Object value = request.getAttribute(attributeName);

        if (value != null) {
            // A non-String value under these names throws ClassCastException, which doGet turns
            // into a 500.
            attributeValue = (String) value;
        }

        return attributeValue;
    }

    /**
     * Read from the request attributes and set headers for the request going out.
     *
     * @param request
     * @param headersToCopy
     * @param method
     */
    private void setHeadersFromAttributes(
            final HttpServletRequest request,
            final String[] headersToCopy,
            final HttpGet method) {
        int headerCount = headersToCopy.length;
        for (int i = 0; i < headerCount; i++) {
            String headerName = headersToCopy[i];
            Object headerValue = request.getAttribute(headerName);

            // Skipped only when no attribute exists. The filter stores "" for an absent client
            // header, so that header is sent with an empty value.
            if (headerValue != null) {
                method.setHeader(headerName, (String) headerValue);
            }
        }
    }
}

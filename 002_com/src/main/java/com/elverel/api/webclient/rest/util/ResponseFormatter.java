/*
 * Turns a response object, or an error code and message, into a string through the serializer.
 * When iframe mode was chosen at construction, that string is then wrapped in the iframe template.
 * Both format methods end in formatResponseString, so the wrapping rule lives in one place.
 */
package com.elverel.api.webclient.rest.util;

import com.elverel.api.webclient.remoting.WebClientSerializer;

import java.io.IOException;

public final class ResponseFormatter<T> {
	private final boolean m_useIframeResponse;
	private String m_iframeResponseTemplate;
	private final WebClientSerializer m_webClientSerializer;

	public ResponseFormatter(final boolean useIframeResponse, final String iframeResponseTemplate,
	                         final WebClientSerializer webClientSerializer) {
		m_useIframeResponse = useIframeResponse;
		m_iframeResponseTemplate = iframeResponseTemplate;
		m_webClientSerializer = webClientSerializer;
	}

	public String formatResponse(final T response) throws IOException {
		return formatResponseString(m_webClientSerializer.createWebClientResponse(response));
	}

	public String formatError(final int errorCode, final String errorMessage) throws IOException {
		return formatResponseString(m_webClientSerializer.createWebClientErrorResponse(errorCode, errorMessage));
	}

	public String formatResponseString(final String responseString) {
		// The template is a String.format pattern whose first %s receives the serialized string;
		// in non-iframe mode the template is never read.
		return m_useIframeResponse ? String.format(m_iframeResponseTemplate, responseString) : responseString;
	}
}

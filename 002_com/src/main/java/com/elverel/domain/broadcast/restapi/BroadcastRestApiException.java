package com.elverel.domain.broadcast.restapi;

/**
 * A REST API call to the Broadcast (public) server failed. getApiError() is null when no error
 * document came back, e.g. when the server could not be reached.
 */
public class BroadcastRestApiException extends RuntimeException {

    private final int m_httpStatus;
    private final BroadcastRestApiError m_apiError;

    public BroadcastRestApiException(String message, int httpStatus, BroadcastRestApiError apiError, Throwable cause) {
        super(message, cause);
        m_httpStatus = httpStatus;
        m_apiError = apiError;
    }

    /**
     * HTTP status of the failed response, or 0 if no response was received.
     */
    public int getHttpStatus() {
        return m_httpStatus;
    }

    public BroadcastRestApiError getApiError() {
        return m_apiError;
    }

    /**
     * The error element of a failed REST API response.
     */
    public static class BroadcastRestApiError {
        private final int m_httpStatusCode;
        private final Integer m_code;
        private final String m_summary;
        private final String m_detail;

        public BroadcastRestApiError(int httpStatusCode, Integer code, String summary, String detail) {
            m_httpStatusCode = httpStatusCode;
            m_code = code;
            m_summary = summary;
            m_detail = detail;
        }

        public int getHttpStatusCode() {
            return m_httpStatusCode;
        }

        public Integer getCode() {
            return m_code;
        }

        public String getSummary() {
            return m_summary;
        }

        public String getDetail() {
            return m_detail;
        }

        @Override
        public String toString() {
            return m_httpStatusCode + " " + m_code + ": " + m_summary + " (" + m_detail + ")";
        }
    }
}

package com.vallalor.voltron.health;

/** A health answer: its HTTP status and its JSON body. */
public final class HealthStatus {
    private final HttpStatus m_httpStatus;
    private final StatusOutput m_statusOutput;

    public HealthStatus(HttpStatus httpStatus, StatusOutput statusOutput) {
        m_httpStatus = httpStatus;
        m_statusOutput = statusOutput;
    }

    public HttpStatus getHttpStatus() {
        return m_httpStatus;
    }

    public StatusOutput getStatusOutput() {
        return m_statusOutput;
    }

    /** The JSON body of a health answer. */
    public static final class StatusOutput {
        private final String m_json;

        public StatusOutput(String json) {
            m_json = json;
        }

        public String getJson() {
            return m_json;
        }

        @Override
        public String toString() {
            return m_json;
        }
    }
}

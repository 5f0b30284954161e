package com.elverel.domain.exception;

import java.util.List;
import java.util.Map;

public class PublishingConnectionCheckException extends PublishingException {
    private final Map<String,String> m_connectionAttrs;
    private final String m_exceptionTypeName;
    private final List<String> m_errors;

    public PublishingConnectionCheckException(Map<String, String> connectionAttrs, String exceptionTypeName, List<String> errors) {
        // The message is always this fixed text and details stay null. The specifics travel in the
        // map and error list, held as passed in.
        super("Connection check failed");
        m_connectionAttrs = connectionAttrs;
        m_exceptionTypeName = exceptionTypeName;
        m_errors = errors;
    }

    public Map<String,String> getConnectionAttrs() {
        return m_connectionAttrs;
    }

    public String getExceptionTypeName() {
		return m_exceptionTypeName;
	}

	public List<String> getErrors() {
		return m_errors;
	}

	@Override
    public Integer getErrorCode() {
        return 109;
    }
}

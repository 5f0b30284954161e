package com.elverel.nativeapi.exceptions;

import com.elverel.nativeapi.error.IErrorInfo;
import com.elverel.nativeapi.error.IErrorInfoSource;

import java.util.ArrayList;
import java.util.List;

/**
 * An error raised by the native engine and handed to Java through the JNI layer. Carries the
 * engine's structured error information when the engine gave one.
 */
public class TableauException extends RuntimeException implements IErrorInfoSource {
    private static final long serialVersionUID = 1L;

    private final IErrorInfo m_errorInfo;

    public TableauException(String message) {
        this(message, null, null);
    }

    public TableauException(String message, IErrorInfo errorInfo) {
        this(message, errorInfo, null);
    }

    public TableauException(String message, IErrorInfo errorInfo, Throwable cause) {
        super(message, cause);
        m_errorInfo = errorInfo;
    }

    /**
     * The engine's messages for this error, outermost first: here only the exception's own message.
     */
    public List<String> getMessagesVector() {
        List<String> messages = new ArrayList<>();
        if (getMessage() != null) {
            messages.add(getMessage());
        }
        return messages;
    }

    @Override
    public IErrorInfo getErrorInfo() {
        return m_errorInfo;
    }
}

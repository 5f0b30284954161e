package com.elverel.nativeapi.exceptions;

import com.elverel.nativeapi.error.IErrorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An engine task was cancelled, for example by the resource governor.
 */
public class AsyncTaskCancelException extends TableauException {
    private static final long serialVersionUID = 1L;

    private final List<String> m_stackedMessages = new ArrayList<>();

    public AsyncTaskCancelException(String message) {
        super(message);
    }

    public AsyncTaskCancelException(String message, IErrorInfo errorInfo) {
        super(message, errorInfo);
    }

    /**
     * Stacks a further message onto this error, outside those it has already.
     */
    public void stackMessage(String message) {
        m_stackedMessages.add(0, message);
    }

    /**
     * The messages stacked onto this error, latest first, then the engine's messages.
     */
    @Override
    public List<String> getMessagesVector() {
        List<String> messages = new ArrayList<>(m_stackedMessages);
        messages.addAll(super.getMessagesVector());
        return messages;
    }
}

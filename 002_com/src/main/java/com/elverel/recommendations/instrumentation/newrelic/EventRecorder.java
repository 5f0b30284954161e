package com.elverel.recommendations.instrumentation.newrelic;

import com.elverel.recommendations.datamonitoring.ViewIdentifier;

import java.time.Instant;

/**
 * Event Recorder to help with debugging that will be used as a resource in a try-with-resources block.
 *
 * In the catch block we use the recordFailure method.
 * In the try block we use the recordSuccess method
 */
public class EventRecorder implements AutoCloseable {

    private final Instant m_startTime;
    private final ViewIdentifier m_viewIdentifier;
    private final EventService m_eventService;

    /**
     * Starts as UNDEFINED so that a recorder closed without either record call still reports a
     * failure.
     */
    private FailureType m_failureType = FailureType.UNDEFINED;
    private Throwable m_exception;
    private Integer m_numberOfRows;

    /**
     * The start time is taken here, so the reported duration runs from construction until close.
     */
    public EventRecorder(EventService eventService, ViewIdentifier viewIdentifier) {
        m_viewIdentifier = viewIdentifier;
        m_eventService = eventService;
        m_startTime = Instant.now();
    }

    /**
     * Can be called many times; the reason from the last call is the one that will be sent
     */
    public void recordFailure(FailureType failureType, Throwable exception) {
        m_failureType = failureType;
        m_exception = exception;
    }
    /**
     * Marks the processing as successful; the event itself is sent on close
     */
    public void recordSuccess(int numberOfRows) {
        // We just update the attribute
        m_numberOfRows = numberOfRows;
        // Will be updated if recordFailure is called
        m_failureType = null;
    }

    @Override
    public void close() throws Exception
    {
        // Success needs both a row count and a null failure type. A recordFailure after
        // recordSuccess sets the type again, so the failure wins and any recorded row count is
        // sent with it.
        if (m_failureType == null && m_numberOfRows != null) {
            m_eventService.recordViewProcessingSucceeded(m_startTime, m_viewIdentifier, m_numberOfRows);
        }
        else {
            m_eventService.recordViewProcessingFailed(m_startTime, m_viewIdentifier, m_numberOfRows, m_failureType, m_exception);
        }
    }
}

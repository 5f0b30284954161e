package com.elverel.recommendations.instrumentation.newrelic;

import com.elverel.recommendations.datamonitoring.SheetIdentifier;
import com.elverel.recommendations.datamonitoring.ViewIdentifier;

import java.time.Duration;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Sends view processing events to newRelic as custom events.
 */
@Component
public class EventService
{
    /**
     * Names of the attributes of the event that we are sending to newRelic.
     * This the metadata of the event that we are sending.
     */
    enum EventProperty {
        /**
         * Each string is the attribute name in the recorded event, so changing one renames that
         * attribute.
         */
        POD_ID("podId"),
        POD_UNIVERSE("podUniverse"),
        POD_NAME("podName"),
        SITE_LUID("siteLuid"),
        SITE_ID("siteId"),
        SHEET_LUID("sheetLuid"),
        SHEET_ID("sheetId"),
        WORKSHEET_SIMPLE_ID("worksheetSimpleId"),
        DURATION("duration"),
        ERROR("error"),
        ERROR_TYPE("errorType"),
        NUMBER_OF_ROWS("numberOfRows"),
        FAILURE_TYPE("failureType");


        private final String m_eventProperty;

        EventProperty(String eventProperty) {
            m_eventProperty = eventProperty;
        }

        @Override
        public String toString() {
            return m_eventProperty;
        }
    }

    /**
     * All three record methods catch Throwable and log only at debug level, so a failed send never
     * reaches view processing.
     */
    private final Logger m_logger = LoggerFactory.getLogger(EventService.class);
    private final AppConfigProperties m_appProperties;

    @Autowired
    public EventService(AppConfigProperties appConfigProperties) {
        this.m_appProperties = appConfigProperties;
    }

    /**
     * Records the event of each view that was processed successfully.
     *
     * @param startTime Timestamp of event start time
     * @param viewIdentifier View identifier
     * @param numberOfRows Represent the number of rows returned from processing
     */
    public void recordViewProcessingSucceeded(Instant startTime, ViewIdentifier viewIdentifier, Integer numberOfRows) {

        // The view identifier and its sheet identifier must be non-null; otherwise the event is
        // dropped inside the catch.
        try {
            Event event = new Event(EventType.VIEW_PROCESSED);
            addCommonAttributes(event, viewIdentifier.getSheetIdentifier());

            addViewLevelAttributes(event, startTime, viewIdentifier, numberOfRows);
            event.send();
        } catch (Throwable ex) {
            m_logger.debug("NewRelic failed to send events. Error: {}. Error Message: {}", ex.getClass().getSimpleName(), ex.getMessage());
        }
    }

    /**
     * Records the event of each view that was processed unsuccessfully.
     *
     * @param startTime Timestamp of event start time
     * @param viewIdentifier View identifier
     * @param numberOfRows Represent the number of rows returned from processing
     * @param failureType Cause for processing failure
     * @param exception Exception that was raised that cause processing failure
     */
    public void recordViewProcessingFailed(Instant startTime, ViewIdentifier viewIdentifier, Integer numberOfRows, FailureType failureType, Throwable exception) {
        // Same attributes as the success event plus the failure fields; the row count is included
        // when one was recorded.
        try {
            Event event = new Event(EventType.VIEW_PROCESSED);
            addCommonAttributes(event, viewIdentifier.getSheetIdentifier());

            addViewLevelAttributes(event, startTime, viewIdentifier, numberOfRows);
            addErrorAttributes(event, failureType, exception);
            event.send();
        } catch (Throwable ex) {
            m_logger.debug("NewRelic failed to send events. Error: {}. Error Message: {}", ex.getClass().getSimpleName(), ex.getMessage());
        }
    }

    /**
     * If we have failures that occur in the sheet level (for eg: encoding failure) and not failures in the view level
     * then we can send this event as a sheet level failure.
     *
     * @param sheetIdentifier Sheet identifier
     * @param exception Exception that was raised by the failure
     */
    public void recordSheetProcessingFailed(SheetIdentifier sheetIdentifier, Throwable exception) {
        try {
            // Sheet-level failures use the same event type as views. They differ by failureType
            // sheetLevel and by having no duration, worksheet id or row count.
            Event event = new Event(EventType.VIEW_PROCESSED);
            addCommonAttributes(event, sheetIdentifier);

             addErrorAttributes(event, FailureType.SHEET_LEVEL, exception);
             event.send();
         } catch (Throwable ex) {
             m_logger.debug("NewRelic failed to send events. Error: {}. Error Message: {}", ex.getClass().getSimpleName(), ex.getMessage());
         }
    }

    /**
     * This will fill the attribute of the view
     *
     * @param event Event that will be filled
     * @param startTime Timestamp of event start time
     * @param viewIdentifier View identifier
     * @param numberOfRows Represent the number of rows returned from processing
     */
    private void addViewLevelAttributes(Event event, Instant startTime, ViewIdentifier viewIdentifier, Integer numberOfRows) {
        // Duration is sent in seconds as a double, measured when the event is built. For example,
        // 1,500,000,000 ns divided by 1E9 gives 1.5.
        event.addAttribute(EventProperty.DURATION.toString(), Duration.between(startTime, Instant.now()).toNanos()/1E9);
        event.addAttribute(EventProperty.WORKSHEET_SIMPLE_ID.toString(), viewIdentifier.getWorksheetId());
        // The row count is left out rather than sent as null when it was never recorded.
        if (numberOfRows != null) {
            event.addAttribute(EventProperty.NUMBER_OF_ROWS.toString(), numberOfRows);
        }
    }

    /**
     * This will add all the common fields to the event such as the pod and sheet identifiers.
     *
     * @param event Event that will be filled
     * @param sheetIdentifier Sheet identifier
     */
    private void addCommonAttributes(Event event, SheetIdentifier sheetIdentifier) {
        event.addAttribute(EventProperty.POD_ID.toString(), m_appProperties.getPodId());
        event.addAttribute(EventProperty.POD_UNIVERSE.toString(), m_appProperties.getPodUniverse());
        event.addAttribute(EventProperty.POD_NAME.toString(), m_appProperties.getPodName());
        // The sheet id and luid attributes hold the server view id and luid of the sheet
        // identifier.
        event.addAttribute(EventProperty.SHEET_ID.toString(), sheetIdentifier.getServerViewId());
        event.addAttribute(EventProperty.SHEET_LUID.toString(), sheetIdentifier.getServerViewLuid());
        event.addAttribute(EventProperty.SITE_LUID.toString(), sheetIdentifier.getSiteLuid());
        event.addAttribute(EventProperty.SITE_ID.toString(), sheetIdentifier.getSiteId());
    }

    /**
     * This will add the error fields to the attributes of the event
     */
    private void addErrorAttributes(Event event, FailureType failureType, Throwable exception) {
        // failureType must be non-null because toString is called on it directly.
        event.addAttribute(EventProperty.FAILURE_TYPE.toString(), failureType.toString());
        // Failures never passed to recordFailure have no exception but should still be reported
        if (exception != null) {
            event.addAttribute(EventProperty.ERROR.toString(), exception.getMessage());
            event.addAttribute(EventProperty.ERROR_TYPE.toString(), exception.getClass().getSimpleName());
        }
    }
}

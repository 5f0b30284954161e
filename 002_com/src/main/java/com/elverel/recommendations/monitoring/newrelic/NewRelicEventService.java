/*
 * Reports outcomes of one trainer type as New Relic custom events: whole trainer runs as
 * TRAINER_RUN and single-site training as SITE_RUN. Each public method builds a fresh event, adds
 * the common attributes, then site attributes for site runs, then either the exception's details
 * or "None" placeholders, and sends it. The common attributes are the trainer label, the pod
 * identity from the Spring environment and the elapsed seconds. Any Throwable while building or
 * sending is caught and logged at debug level rather than rethrown, so a monitoring problem does
 * not fail the caller's run.
 */
package com.elverel.recommendations.monitoring.newrelic;

import com.elverel.recommendations.monitoring.ITrainerMonitorService;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;
import com.elverel.recommendations.scheduling.TrainerType;

import java.time.Duration;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;

public class NewRelicEventService implements ITrainerMonitorService {

    private final Logger m_logger = LoggerFactory.getLogger(NewRelicEventService.class);

    /**
     * Fills both error attributes on success, so success and failure events carry the same
     * attribute names and differ only in values.
     */
    private static final String NO_ERROR = "None";

    /**
     * Read on every event rather than cached, so each event carries the property values current at
     * send time.
     */
    private final Environment m_env;
    private final TrainerType m_trainerType;

    public NewRelicEventService(TrainerType type, Environment env) {
        m_trainerType = type;
        m_env = env;
    }

    @Override
    public void recordTrainerRunOnSuccess(Instant startTime) {
        // Catching Throwable also covers Errors raised by the agent call, not only exceptions.
        try {
            NewRelicEvent newRelicEvent = new NewRelicEvent(NewRelicEventType.TRAINER_RUN);
            addCommonAttributes(newRelicEvent, m_trainerType, startTime);
            addEmptyErrorAttributes(newRelicEvent);
            newRelicEvent.send();
        } catch (Throwable ex) {
            // Only the exception's class and message are logged, at debug, without a stack trace.
            m_logger.debug("NewRelic failed to send events on trainer {}. Error: {}. Error Message: {}", TrainerName.fromTrainerType(m_trainerType).toString(), ex.getClass().getSimpleName(), ex.getMessage());
        }
    }

    @Override
    public void recordTrainerRunOnFailure(Instant startTime, Throwable exception) {
        try {
            NewRelicEvent newRelicEvent = new NewRelicEvent(NewRelicEventType.TRAINER_RUN);
            addCommonAttributes(newRelicEvent, m_trainerType, startTime);
            addErrorAttributes(newRelicEvent, exception);
            newRelicEvent.send();
        } catch (Throwable ex) {
            m_logger.debug("NewRelic failed to send events on trainer {}. Error: {}. Error Message: {}", TrainerName.fromTrainerType(m_trainerType).toString(), ex.getClass().getSimpleName(), ex.getMessage());
        }
    }

    @Override
    public void recordSiteRunOnSuccess(Instant startTime, IRemoteSite site) {
        try {
            NewRelicEvent newRelicEvent = new NewRelicEvent(NewRelicEventType.SITE_RUN);
            addCommonAttributes(newRelicEvent, m_trainerType, startTime);
            addSiteAttributes(newRelicEvent, site);
            addEmptyErrorAttributes(newRelicEvent);
            newRelicEvent.send();
        } catch (Throwable ex) {
            // Site id and luid are added so a failed send can be traced to the site being trained.
            m_logger.debug("NewRelic failed to send events on trainer {}, site [id:{}, luid:{}]. Error: {}. Error Message: {}", TrainerName.fromTrainerType(m_trainerType).toString(), site.getId(), site.getLuid(), ex.getClass().getSimpleName(), ex.getMessage());
        }
    }

    @Override
    public void recordSiteRunOnFailure(Instant startTime, IRemoteSite site, Throwable exception) {
        try {
            NewRelicEvent newRelicEvent = new NewRelicEvent(NewRelicEventType.SITE_RUN);
            addCommonAttributes(newRelicEvent, m_trainerType, startTime);
            addSiteAttributes(newRelicEvent, site);
            addErrorAttributes(newRelicEvent, exception);
            newRelicEvent.send();
        } catch (Throwable ex) {
            m_logger.debug("NewRelic failed to send events on trainer {}, site [id:{}, luid:{}]. Error: {}. Error Message: {}", TrainerName.fromTrainerType(m_trainerType).toString(), site.getId(), site.getLuid(), ex.getClass().getSimpleName(), ex.getMessage());
        }
    }

    /**
     * The duration is whole milliseconds divided by 1000.0, giving fractional seconds. For
     * example, a start 2.5049 s ago gives 2504 ms and then 2.504. A startTime later than now gives
     * a negative value.
     */
    private void addCommonAttributes(NewRelicEvent newRelicEvent, TrainerType type, Instant startTime) {
        newRelicEvent.addAttribute(NewRelicEventProperty.TRAINER_NAME.toString(), TrainerName.fromTrainerType(type).toString());
        // Environment.getProperty returns null for an unset key, so a missing pod property becomes
        // a null attribute value.
        newRelicEvent.addAttribute(NewRelicEventProperty.POD_ID.toString(), m_env.getProperty(AppConfigProperty.POD_ID.toString()));
        newRelicEvent.addAttribute(NewRelicEventProperty.POD_UNIVERSE.toString(), m_env.getProperty(AppConfigProperty.POD_UNIVERSE.toString()));
        newRelicEvent.addAttribute(NewRelicEventProperty.POD_NAME.toString(), m_env.getProperty(AppConfigProperty.POD_NAME.toString()));
        // elapsed time since startTime, in seconds
        newRelicEvent.addAttribute(NewRelicEventProperty.DURATION.toString(), Duration.between(startTime, Instant.now()).toMillis() / 1000.0);
    }

    /**
     * Site id and luid are passed through as IRemoteSite returns them, without conversion.
     */
    private void addSiteAttributes(NewRelicEvent newRelicEvent, IRemoteSite site) {
        newRelicEvent.addAttribute(NewRelicEventProperty.SITE_ID.toString(), site.getId());
        newRelicEvent.addAttribute(NewRelicEventProperty.SITE_LUID.toString(), site.getLuid());
    }

    /**
     * Throwable.getMessage may be null, in which case the error attribute is null while errorType
     * still names the class.
     */
    private void addErrorAttributes(NewRelicEvent newRelicEvent, Throwable exception) {
        newRelicEvent.addAttribute(NewRelicEventProperty.ERROR.toString(), exception.getMessage());
        newRelicEvent.addAttribute(NewRelicEventProperty.ERROR_TYPE.toString(), exception.getClass().getSimpleName());
    }

    /**
     * Uses the same two keys as addErrorAttributes, so both cases write the same attribute set.
     */
    private void addEmptyErrorAttributes(NewRelicEvent newRelicEvent) {
        newRelicEvent.addAttribute(NewRelicEventProperty.ERROR.toString(), NO_ERROR);
        newRelicEvent.addAttribute(NewRelicEventProperty.ERROR_TYPE.toString(), NO_ERROR);
    }
}

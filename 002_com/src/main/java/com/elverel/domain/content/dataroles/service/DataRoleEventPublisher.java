package com.elverel.domain.content.dataroles.service;

import com.google.common.collect.ImmutableList;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.elverel.domain.content.dataroles.grpc.IMessageBusService;
import com.elverel.domain.content.dataroles.grpc.MessageBusConverter;
import com.elverel.domain.exceptions.InternalServerErrorException;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.ExecutionContext;
import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;
import net.jodah.failsafe.SyncFailsafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class is responsible for publishing metadata service/message bus
 * to update data role events
 */
@Component
public class DataRoleEventPublisher {

    private static final Logger LOGGER = LoggerFactory.getLogger(DataRoleEventPublisher.class);

    /**
     * Delays are in seconds: backoff starts at 1 s and grows up to 3600 s (60 * 60 * 1, one hour)
     * between attempts.
     */
    private static final int BACKOFF_MIN_DELAY = 1;
    private static final int BACKOFF_MAX_DELAY = 60 * 60 * 1;

    /**
     * Only RetriableException causes a retry; any other exception ends the run at once. No max
     * retry count or duration is set here.
     */
    private static final RetryPolicy RETRY_POLICY = new RetryPolicy()
            .retryOn(ImmutableList.of(RetriableException.class))
            .withBackoff(BACKOFF_MIN_DELAY, BACKOFF_MAX_DELAY, TimeUnit.SECONDS);

    private final ExecutorService m_executorService;
    private final IMessageBusService m_messageBusService;

    /**
     * @param clientFactory         proxy client factory
     * @param siteContextDecorator  executor underlying decorator to set site contexts
     *
     */
    @Autowired
    public DataRoleEventPublisher(final ProxyClientFactory clientFactory,
                                  final SiteContextDecorator siteContextDecorator) {
        // A single worker thread publishes events one at a time in submission order, so a task
        // waiting in backoff delays every later event. The decorator sets the site context on that
        // thread.
        this.m_executorService = new SiteIsolationExecutor(
                siteContextDecorator, Executors.newSingleThreadExecutor());
        this.m_messageBusService = clientFactory.createClient(IMessageBusService.class);
    }

    /**
     * It submits a DrFailsafePublisher task to asynchronously publish DR notification with retry.
     */
    public void publishDrEventAsync(
            final ProtobufActor actor, final String fieldConceptKey, final MessageBusConverter.DataRoleEventType eventType) {

        // Returns without waiting; the Future is discarded, so a failure thrown by the task is not
        // seen by the caller.
        m_executorService.submit(new DrFailsafePublisher(actor, fieldConceptKey, eventType));
    }

    public void publishDrEvent(final ProtobufActor actor, final String fieldConceptKey, final MessageBusConverter.DataRoleEventType eventType)
            throws Exception {

        try {
            // The publish call runs inside the actor's context, which is why the async task has to
            // carry the actor.
            ActorV1Context.with(actor).run(() ->
                    m_messageBusService.publishDataRoleEvent(fieldConceptKey, actor.getSiteId(), eventType)
            );
        } catch (StatusRuntimeException e) {
            // check if it is a retriable exception
            if (isStatusRuntimeExceptionRetriable(e)) {
                // Wrapping in RetriableException is what makes RETRY_POLICY retry this call.
                throw new RetriableException("Data Role event fails to publish due to retriable exception", e);
            } else {
                // Non-retriable statuses are rethrown unchanged, ending the failsafe run without
                // further attempts.
                throw e;
            }
        }

        // Logged only after the publish call returns without throwing.
        LOGGER.info("Published {} event message for data role with fieldConceptKey {} successfully",
                eventType.toString(), fieldConceptKey);
    }

    /**
     * A new executor is built per task so its listeners log against that task's own execution
     * count.
     */
    private SyncFailsafe<Void> createFailsafeExecutor() {
        return Failsafe.<Void>with(RETRY_POLICY)
                .onSuccess((r, p) -> logSuccess(p))
                .onRetry((r, e, p) -> logRetry(e, p))
                .onFailure((r, e, p) -> throwException(e, p));
    }

    private void logSuccess(ExecutionContext p) {
        // getExecutions counts all attempts made so far, including the first.
        LOGGER.info("Retry is successful after {} past attempts", p.getExecutions());
    }

    private void logRetry(Throwable e, ExecutionContext p) {
        LOGGER.warn("Error on retrying: {}, pastRetryCount: {}", e, p.getExecutions());
    }

    private void throwException(Throwable e, ExecutionContext p) {
        final String errorMessage = String.format("Failed to publish data role events after %d tries", p.getExecutions());
        // Turns the final failure into InternalServerErrorException carrying the last cause.
        throw new InternalServerErrorException(errorMessage, e);
    }

    private boolean isStatusRuntimeExceptionRetriable(StatusRuntimeException e) {
        Status responseStatus = e.getStatus();
        // Only statuses with the code DEADLINE_EXCEEDED, UNAVAILABLE or RESOURCE_EXHAUSTED count as
        // retriable, whatever their description or cause.
        return responseStatus.getCode() == Status.Code.DEADLINE_EXCEEDED ||
                responseStatus.getCode() == Status.Code.UNAVAILABLE ||
                responseStatus.getCode() == Status.Code.RESOURCE_EXHAUSTED;
    }

    /**
     * A success metadata service event will be published.
     * A failed event will be dropped if there is a failure after retries.
     * This needs to be a separate task to carry the actor over, otherwise the actor will be lost during retries
     */
    public final class DrFailsafePublisher implements Runnable {
        /**
         * Captured at submit time so every retry publishes the same actor, key and event type.
         */
        private ProtobufActor m_actor;
        private String m_fieldConceptKey;
        private MessageBusConverter.DataRoleEventType m_eventType;

        private DrFailsafePublisher(
                final ProtobufActor actor, final String fieldConceptKey, final MessageBusConverter.DataRoleEventType eventType) {
            m_actor = actor;
            m_fieldConceptKey = fieldConceptKey;
            m_eventType = eventType;
        }

        /**
         * the sequential execution of all of data role events
         */
        @Override
        public void run() {
            try {
                // publish with a new failsafe executor
                createFailsafeExecutor().run(() -> publishDrEvent(m_actor, m_fieldConceptKey, m_eventType));
            } catch (Exception e) {
                LOGGER.error("FailsafeExecutor failed to publish {} event message for data role with "
                                + "fieldConceptKey {}",
                        m_eventType,
                        m_fieldConceptKey,
                        e);
                // Rethrown into the executor thread, where submit keeps it in the discarded
                // Future.
                throw e;
            }
        }
    }

    /**
     * Exception class raised when a data role event fails to publish and is retriable
     */
    public class RetriableException extends Exception {
        RetriableException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}

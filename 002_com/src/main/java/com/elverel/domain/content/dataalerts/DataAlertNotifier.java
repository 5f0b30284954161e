/*
 * Sends data alert notifications either by handing them to an email formatter or by building a
 * protobuf event and publishing it to one fixed message bus topic. The message bus path builds the
 * event from the alert and its check results, then publishes it under a Failsafe retry policy. The
 * success, failure and abort logging callbacks run on a single-thread executor owned by this bean,
 * which destroy shuts down when the Spring context closes.
 */
package com.elverel.domain.content.dataalerts;

import com.google.common.annotations.VisibleForTesting;
import com.google.protobuf.Any;
import com.vallalor.dataalerts.protobuf.v1.DataAlertEvent;
import com.vallalor.messagebus.client.publisher.exceptions.MessageSizeLimitExceededException;
import com.vallalor.messagebus.clients.tableauserver.MessageBusClient;
import com.elverel.domain.content.dataalerts.entity.DataAlert;
import com.elverel.domain.content.dataalerts.usernotifications.DataAlertEmailFormatter;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
final class DataAlertNotifier implements IDataAlertNotifier, DisposableBean
{
   private static final String DATA_ALERT_TOPIC_NAME = "dataalert-user-notification-events";

   private final DataAlertEmailFormatter m_emailFormatter;
   private Logger m_logger;

   /**
    * With one worker thread, outcome callbacks run off the publishing thread, one at a time, in
    * the order they are submitted.
    */
   private final ExecutorService m_executorService =
           Executors.newSingleThreadExecutor();

   static final int MAX_PUBLISH_RETRY = 4;
   static final int RETRY_INTERVAL_IN_MILLISECONDS = 500;

   /**
    * Any exception triggers a retry, up to 4 retries after the first attempt (5 attempts at most),
    * each 500 ms apart. A size-limit exception aborts at once, because resending the same message
    * cannot make it smaller.
    */
   private final RetryPolicy m_retryPolicy =
           new RetryPolicy()
                   .retryOn(Exception.class)
                   .abortOn(MessageSizeLimitExceededException.class)
                   .withMaxRetries(MAX_PUBLISH_RETRY)
                   .withDelay(RETRY_INTERVAL_IN_MILLISECONDS, TimeUnit.MILLISECONDS);

   @Autowired
   public DataAlertNotifier(final DataAlertEmailFormatter emailFormatter)
   {
      m_emailFormatter = emailFormatter;
      m_logger = LoggerFactory.getLogger(getClass());
   }

   @Override
   public void destroy()
   {
      // Callbacks already queued still run, but the executor accepts no new tasks after this.
      m_executorService.shutdown();
   }

   @Override
   public void notifyViaEmail(IAuthenticatedUser recipient, DataAlert dataAlert, DataAlertCheckResults results)
   {
      m_emailFormatter.notifyViaEmail(recipient, dataAlert, results);
   }

   @Override
   public void notifyViaMessageBus(Set<Integer> recipientUserIds, DataAlert dataAlert, DataAlertCheckResults results)
   {
      m_logger.info("Sending dataAlert message for dataAlertId={} to siteId={}", dataAlert.getId(), dataAlert.getSiteId());

      DataAlertEvent message = DataAlertEvent.newBuilder()
                                             .setDataAlertLuid(dataAlert.getLuid())
                                             .setSiteId(dataAlert.getSiteId())
                                             .addAllRecipientUserIds(recipientUserIds)
                                             .setAttachmentId(results.imageId)
                                             .setMeasure(results.alertMeasure)
                                             .setOperation(results.alertOperation)
                                             .setThreshold(results.alertThreshold)
                                             .build();
      // The retried run executes on the calling thread, so the caller waits through every retry
      // delay. Only the logging callbacks are asynchronous.
      try
      {
         // Any exception that escapes the retry policy is caught below and logged, so this method
         // never throws to its caller for a failed publish.
         Failsafe.with(m_retryPolicy)
                 .onSuccessAsync(result -> logSuccess(dataAlert, message), m_executorService)
                 .onFailureAsync((Throwable t) -> logFailure(dataAlert, message, t), m_executorService)
                 .onAbortAsync((Throwable t) -> logAbort(dataAlert, message, t), m_executorService)
                 .run(() -> publishToMessageBus(MessageBusClient.getInstance(getClass().getName()), message));
      }
      catch (Exception ex)
      {
         m_logger.error("Error publishing Data Alert for dataAlertId={} to siteId={}", dataAlert.getId(), dataAlert.getSiteId(), ex);
      }
   }

   @VisibleForTesting
   void publishToMessageBus(MessageBusClient messageBusClient, DataAlertEvent messageToPublish)
   {
      // Packing into Any attaches the event's type URL, which lets topic consumers identify the
      // payload type.
      Any packedMessage = Any.pack(messageToPublish);
      m_logger.info("Publishing DataAlertEvent for dataAlertLuid={} to the topic={}", messageToPublish.getDataAlertLuid(), DATA_ALERT_TOPIC_NAME);
      messageBusClient.publish(DATA_ALERT_TOPIC_NAME, packedMessage);
   }

   /**
    * Reached only through onAbort, which this policy triggers just for the size-limit exception;
    * that is why the message names the size cause.
    */
   private void logAbort(DataAlert dataAlert, DataAlertEvent messageToPublish, Throwable t)
   {
      m_logger.error("Error sending DataAlertEvent for dataAlertId={}, dataAlertLuid={} to the topic={}: Message Size exceeded",
                     dataAlert.getId(), messageToPublish.getDataAlertLuid(), DATA_ALERT_TOPIC_NAME, t);
   }

   /**
    * Logged at warn level after the policy gives up, with the last error attached.
    */
   private void logFailure(DataAlert dataAlert, DataAlertEvent messageToPublish, Throwable t)
   {
      m_logger.warn("Error attempting to publish message for dataAlertId={}, dataAlertLuid={} to the topic={}",
                    dataAlert.getId(), messageToPublish.getDataAlertLuid(), DATA_ALERT_TOPIC_NAME, t);
   }

   private void logSuccess(DataAlert dataAlert, DataAlertEvent messageToPublish)
   {
      m_logger.info("Sent DataAlertEvent for dataAlertId={}, dataAlertLuid={} to the topic={}",
                    dataAlert.getId(), messageToPublish.getDataAlertLuid(), DATA_ALERT_TOPIC_NAME);
   }
}

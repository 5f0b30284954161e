/*
 * Consumes user-notification messages from the message bus and hands each one to a single channel
 * receiver. A message is first throttled by an optional per-receiver rate limit, then parsed from
 * its protobuf envelope into a UserNotification and processed inside a site-scoped query for its
 * target site. Processing maps the receiver's channel to a settings channel, removes users who
 * disabled this notification type on that channel, and forwards the notification only if any
 * recipient remains. Retriable failures surface to the bus client as RetryException; other
 * processing failures surface as UserNotificationException.
 */
package com.elverel.domain.usernotifications.services.shared;

import com.google.common.util.concurrent.RateLimiter;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.newrelic.api.agent.Trace;
import com.vallalor.messagebus.client.shared.models.Message;
import com.vallalor.messagebus.client.subscriber.exceptions.RetryException;
import com.vallalor.messagebus.client.subscriber.interfaces.ISubscriber;
import com.vallalor.messagebus.envelope.v1.Envelope;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.usernotifications.exceptions.RetriableUserNotificationException;
import com.elverel.domain.usernotifications.exceptions.UserNotificationException;
import com.elverel.domain.usernotifications.interfaces.channel.IUserNotificationReceiver;
import com.elverel.domain.usernotifications.interfaces.service.Channel;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.services.settings.Constants;
import com.elverel.domain.usernotifications.services.settings.INotificationSettingsService;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.instrumentation.Instrumented;
import com.elverel.utils.logging.StructuredLogging;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * Each instance wraps one receiver; the configuration service creates these wrappers and registers
 * them with the bus.
 */
public class UserNotificationSubscriber implements ISubscriber {
  private final Logger m_logger = LoggerFactory.getLogger(this.getClass());

  private final IUserNotificationReceiver m_receiver;
  private final IUserNotificationProtobufConverter m_protobufConverter;
  private final INotificationSettingsService m_notificationSettingsService;
  /**
   * Empty when the receiver config sets no per-second limit, and then messages are not throttled;
   * otherwise it is built with Guava's RateLimiter.create, where a limit of 5 admits about one
   * message every 200 ms.
   */
  private final Optional<RateLimiter> m_rateLimiter;
  private final Parser<Envelope> m_envelopeParser;
  /**
   * Random per instance and written into log lines and exception messages, so logs from different
   * subscribers can be told apart.
   */
  private final UUID m_uuid;
  private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

  @StructuredLogging("UserNotificationSubscriber")
  UserNotificationSubscriber(IUserNotificationReceiver receiver,
      IUserNotificationProtobufConverter protobufConverter,
      INotificationSettingsService notificationSettingsService,
      Parser<Envelope> envelopeParser,
      ISingleSiteQueryHandler singleSiteQueryHandler) {
    m_receiver = receiver;
    m_protobufConverter = protobufConverter;
    m_notificationSettingsService = notificationSettingsService;
    m_rateLimiter = receiver.getConfig().getReceiveLimitPerSecond().map(RateLimiter::create);
    m_envelopeParser = envelopeParser;
    m_uuid = UUID.randomUUID();
    m_singleSiteQueryHandler = singleSiteQueryHandler;
  }

  public UUID getUuid() {
    return m_uuid;
  }

  public IUserNotificationReceiver getReceiver() {
    return m_receiver;
  }

  @StructuredLogging("onReceive")
  @Override
  public void onReceive(Message message) {
    // Blocks until a permit is available; because this runs before parsing, unparseable messages
    // also use up the rate budget.
    m_rateLimiter.ifPresent(r -> r.acquire());

    UserNotification userNotification;
    try {
      userNotification = deserializeMessage(message);
    } catch (InvalidProtocolBufferException e) {
      m_logger.error("{}={} {}=", LogVocabulary.Message, "User Notification onReceive error.",
          LogVocabulary.Exception, e);

      final FormattingTuple formattingTuple =
          MessageFormatter.arrayFormat("Exception parsing UserNotification message {}={}",
              new Object[] {LogVocabulary.ReceiverId, getUuid()});

      // A malformed payload is rethrown as a plain RuntimeException outside the second try block,
      // so it is neither wrapped as UserNotificationException nor turned into a RetryException.
      throw new RuntimeException(formattingTuple.getMessage(), e);
    }

    try {
      // Process the notification scoped to its target site
      m_singleSiteQueryHandler.makeSingleSiteQuery(userNotification.getTargetSiteId(), () -> {
        // Resolves to the private onReceive(UserNotification) overload, not to this method; the
        // lambda returns null only because the handler expects a value back.
        onReceive(userNotification);

        return null;
      });

      // Logged only after processing returns normally, which includes the cases where the
      // notification was dropped for an unsupported channel or because no recipient remained.
      final String scalingGroup = m_receiver.getConfig().getScalingGroup();
      m_logger.info("{}={} {}={} {}={} {}={}", LogVocabulary.Message,
          "User Notification Received.", LogVocabulary.NotificationId, userNotification.getLuid(),
          LogVocabulary.ScalingGroup, scalingGroup, LogVocabulary.ReceiverId, getUuid());
    } catch (RetriableUserNotificationException e) {
      // This branch is checked ahead of the general RuntimeException branch, so a retriable
      // failure becomes the bus client's RetryException rather than a UserNotificationException.
      final FormattingTuple formattingTuple = MessageFormatter.arrayFormat(
          "Retryable exception while receiving user notification {}={}",
          new Object[] {LogVocabulary.ReceiverId, getUuid()});

      throw new RetryException(formattingTuple.getMessage(), e);
    } catch (RuntimeException e) {
      // Any other runtime failure during processing is wrapped in UserNotificationException, with
      // the receiver id in the message.
      final FormattingTuple formattingTuple = MessageFormatter.arrayFormat(
          "exception while processing user notification {}={}",
          new Object[] {LogVocabulary.ReceiverId, getUuid()});

      throw new UserNotificationException(formattingTuple.getMessage(), e);
    }
  }

  @Trace(dispatcher = true)
  @Instrumented(value = "usernotifications.subscriber.deserializeMessage")
  @StructuredLogging("deserializeMessage")
  private UserNotification deserializeMessage(Message message)
      throws InvalidProtocolBufferException {
    // Tags instrumentation with the scaling group before parsing, then again with the notification
    // type below once the payload has been converted.
    Instrumentation.build("UserNotificationSubscriber.deserializeMessage", Instrumentation.Source.Platform)
        .withScalingGroup(m_receiver.getConfig().getScalingGroup())
        .configure();

    // Parse, then convert; an InvalidProtocolBufferException from parseFrom propagates to the
    // public onReceive, which handles it.
    Envelope envelope = m_envelopeParser.parseFrom(message.getPayload());
    UserNotification userNotification = m_protobufConverter.fromProtobuf(envelope);

    Instrumentation.build("UserNotificationSubscriber.deserializeMessage", Instrumentation.Source.Platform)
        .withType(userNotification.getNotificationType())
        .configure();

    m_logger.info("{}={} {}={} {}={} {}={}", LogVocabulary.Message,
        "Deserializing User Notification Message", LogVocabulary.EnvelopeId,
        envelope.getEnvelopeUuid(), LogVocabulary.ReceiverId, getUuid(),
        LogVocabulary.NotificationId, userNotification.getLuid());

    return userNotification;
  }

  @Trace(dispatcher = true)
  @Instrumented(value = "usernotifications.subscriber.onReceive")
  @StructuredLogging("onReceive")
  private void onReceive(UserNotification userNotification) {
    String notificationType = userNotification.getNotificationType();

    // Resolved on every message from the receiver's channel; an UNSUPPORTED result ends processing
    // with a warning before any settings lookup.
    Constants.Channel channel = convertChannelEnum(m_receiver.getChannel());

    if (channel == Constants.Channel.UNSUPPORTED) {
      m_logger.warn("{}={} {}={} {}={} {}={}", LogVocabulary.Message,
          "Unsupported channel. Dropping the notification.",
          LogVocabulary.Channel, m_receiver.getChannel(),
          LogVocabulary.NotificationId, userNotification.getLuid(),
          LogVocabulary.NotificationType, notificationType);
      return;
    }

    Instrumentation.build("UserNotificationSubscriber.onReceive", Instrumentation.Source.Channel)
        .withType(notificationType)
        .withScalingGroup(m_receiver.getConfig().getScalingGroup())
        .configure();

    int siteId = userNotification.getTargetSiteId();

    // Asks the settings service to drop recipients who disabled this notification type for this
    // channel and site; the result is applied through withRecipientUserIds, and the reassigned
    // variable is what gets forwarded.
    final Map filteredRecipients =
        m_notificationSettingsService.filterOutUsersWithNotificationDisabled(channel,
            notificationType,
            siteId,
            userNotification.getRecipientUserIds());

    userNotification = userNotification.withRecipientUserIds(filteredRecipients);

    // Counts users across all recipient types, e.g. {TypeA: {1, 2}, TypeB: {}} gives 2; a total of
    // 0 means every recipient was filtered out, and then the receiver is never called.
    int numRecipients = 0;
    for (Set<?> recipientTypeUserIds : userNotification.getRecipientUserIds().values()) {
      numRecipients += recipientTypeUserIds.size();
    }

    if (numRecipients == 0) {
      m_logger.info("{}={} {}={} {}={} {}={}",
          LogVocabulary.Message, "Notification disabled for all recipients, skipping.",
          LogVocabulary.NotificationType, notificationType,
          LogVocabulary.Channel, channel,
          LogVocabulary.SiteId, siteId);
      return;
    }

    // Only reached for a supported channel with at least one recipient left after filtering.
    m_receiver.onReceive(userNotification);
  }

  /**
   * HISTORY corresponds to the settings channel IN_APP, and any channel not listed maps to
   * UNSUPPORTED, which makes the caller drop the message.
   */
  private Constants.Channel convertChannelEnum(Channel channel) {
    switch (channel) {
      case EMAIL:
        return Constants.Channel.EMAIL;
      case HISTORY:
        return Constants.Channel.IN_APP;
      case SLACK:
        return Constants.Channel.SLACK;
      default:
        return Constants.Channel.UNSUPPORTED;
    }
  }
}

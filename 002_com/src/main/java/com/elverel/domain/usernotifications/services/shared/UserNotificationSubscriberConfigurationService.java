/*
 * Builds one UserNotificationSubscriber per IUserNotificationReceiver bean and subscribes each to
 * the user-notifications message bus topic once Spring has constructed the component. The Spring
 * constructor obtains the MessageBusClient and the envelope parser itself and delegates to a
 * package-visible constructor that accepts them directly, so a test can pass its own client and
 * parser. All subscribers share the same converter, settings service, parser and site query
 * handler; only the receiver differs.
 */
package com.elverel.domain.usernotifications.services.shared;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.protobuf.Parser;
import com.vallalor.messagebus.client.subscriber.models.ScalingGroup;
import com.vallalor.messagebus.clients.tableauserver.MessageBusClient;
import com.vallalor.messagebus.envelope.v1.Envelope;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.usernotifications.interfaces.channel.IUserNotificationReceiver;
import com.elverel.domain.usernotifications.services.settings.INotificationSettingsService;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserNotificationSubscriberConfigurationService {
  private final Logger m_logger =
      LoggerFactory.getLogger(UserNotificationSubscriberConfigurationService.class);

  private final IUserNotificationProtobufConverter m_protobufConverter;
  private final List<UserNotificationSubscriber> m_receivers;
  private final MessageBusClient m_messageBusClient;
  private final Parser<Envelope> m_envelopeParser;

  @Autowired
  public UserNotificationSubscriberConfigurationService(
      IUserNotificationProtobufConverter protobufConverter,
      Optional<List<IUserNotificationReceiver>> receivers,
      INotificationSettingsService notificationSettingsService,
      ISingleSiteQueryHandler singleSiteQueryHandler) {
    // An absent receiver list is treated as empty, so the component still starts but subscribes
    // nothing.
    this(protobufConverter,
        receivers.orElse(ImmutableList.of()),
        MessageBusClient.getInstance(UserNotificationSubscriberConfigurationService.class.getName()),
        Envelope.parser(),
        notificationSettingsService,
        singleSiteQueryHandler);
  }

  @VisibleForTesting
  UserNotificationSubscriberConfigurationService(IUserNotificationProtobufConverter protobufConverter,
      List<IUserNotificationReceiver> receivers,
      MessageBusClient messageBusClient,
      Parser<Envelope> envelopeParser,
      INotificationSettingsService notificationSettingsService,
      ISingleSiteQueryHandler singleSiteQueryHandler) {
    m_protobufConverter = protobufConverter;
    m_messageBusClient = messageBusClient;
    m_envelopeParser = envelopeParser;
    // Subscribers are created eagerly here, each getting its own UUID and rate limiter, and are
    // kept in receiver order for subscription.
    m_receivers = receivers
        .stream()
        .map(r -> new UserNotificationSubscriber(r,
            m_protobufConverter,
            notificationSettingsService,
            m_envelopeParser,
            singleSiteQueryHandler))
        .collect(Collectors.toList());
  }

  /**
   * Runs once after construction, when the subscriber list is complete; each subscriber is
   * registered under the scaling group named in its receiver's config.
   */
  @PostConstruct
  void subscribeToUserNotificationMessages() {
    m_receivers.forEach(receiver -> {
      final ScalingGroup scalingGroup = new ScalingGroup(receiver.getReceiver().getConfig().getScalingGroup());
      m_logger.info("{}={} {}={} {}={} {}={}",
          LogVocabulary.Message, "Subscribing Receiver.",
          LogVocabulary.ReceiverClassName, receiver.getReceiver().getClass().getSimpleName(),
          LogVocabulary.ScalingGroup, receiver.getReceiver().getConfig().getScalingGroup(),
          LogVocabulary.ReceiverId, receiver.getUuid());

      // The wrapper, not the raw receiver, is registered as the subscriber, so rate limiting,
      // parsing, site scoping and recipient filtering apply to every delivered message.
      m_messageBusClient.subscribe("vizportal-user-notifications",
          scalingGroup,
          receiver);
    });
  }
}

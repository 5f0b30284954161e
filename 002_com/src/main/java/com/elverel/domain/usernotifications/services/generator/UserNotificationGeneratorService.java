/*
 * Turns notification requests from pluggable generators into published user notifications. Each
 * generator is wrapped in a subscriber that is subscribed to the generator's topic on the message
 * bus once the bean is constructed, and the subscriber calls back into
 * processNotificationRequests. Each request then goes through three steps in order: resolve
 * recipients per RecipientType, split each type into chunks of at most the configured size, and
 * build one notification per chunk index. Every resulting notification is handed to the publisher.
 */
package com.elverel.domain.usernotifications.services.generator;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.messagebus.client.subscriber.models.ScalingGroup;
import com.vallalor.messagebus.clients.tableauserver.MessageBusClient;
import com.elverel.domain.usernotifications.interfaces.provider.IUserNotificationGenerator;
import com.elverel.domain.usernotifications.models.CreateUserNotificationRequest;
import com.elverel.domain.usernotifications.models.RecipientGroup;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.servicehooks.IRecipientGroupResolver;
import com.elverel.domain.usernotifications.services.shared.EnvelopeParser;
import com.elverel.domain.usernotifications.services.shared.Instrumentation;
import com.elverel.domain.usernotifications.services.shared.UserNotificationConverter;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.instrumentation.Instrumented;
import com.elverel.utils.logging.StructuredLogging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserNotificationGeneratorService {

   private final Logger m_logger = LoggerFactory.getLogger(UserNotificationGeneratorService.class);

   /**
    * Config key for the largest number of user ids of one RecipientType that a single notification
    * may carry; it is read once, in the constructor.
    */
   static final String MAX_RECIPIENTS_PER_TYPE_CONFIG = "usernotifications.recipient_list_size";

   /**
    * One subscriber per injected generator, built in the constructor and subscribed in
    * createSubscribers.
    */
   private final List<UserNotificationGeneratorSubscriber> m_subscribers;
   private final UserNotificationPublisher m_publisher;
   private final IAppConfig m_app;
   private final IRecipientGroupResolver m_recipientGroupResolver;
   private final MessageBusClient m_messageBusClient;
   private final int m_maxRecipientsPerType;

   @Autowired
   public UserNotificationGeneratorService(final Optional<List<IUserNotificationGenerator>> generators,
                                           final UserNotificationPublisher publisher,
                                           final IAppConfig app,
                                           final IRecipientGroupResolver recipientGroupResolver) {
      // With no generator beans present, the service gets an empty list, so no subscriptions are
      // made.
      this(generators.orElse(new ArrayList<>()),
         publisher,
         app,
         recipientGroupResolver,
         MessageBusClient.getInstance(UserNotificationGeneratorService.class.getName()));
   }

   @VisibleForTesting
   UserNotificationGeneratorService(final List<IUserNotificationGenerator> generators,
                                    final UserNotificationPublisher publisher,
                                    final IAppConfig app,
                                    final IRecipientGroupResolver recipientGroupResolver,
                                    final MessageBusClient messageBusClient) {
      // A single EnvelopeParser instance is shared by all subscribers.
      EnvelopeParser parser = new EnvelopeParser();
      m_subscribers = generators.stream()
         .map(g -> new UserNotificationGeneratorSubscriber(this, g, parser, app))
         .collect(Collectors.toList());
      m_publisher = publisher;
      m_app = app;
      m_recipientGroupResolver = recipientGroupResolver;
      m_messageBusClient = messageBusClient;
      // Guava's Iterables.partition rejects a size of zero or less, so a non-positive config value
      // makes partitionRecipients throw on every request.
      m_maxRecipientsPerType = m_app.getInt(MAX_RECIPIENTS_PER_TYPE_CONFIG);
   }

   /**
    * Runs after construction so that subscriptions start only once every field, including
    * m_maxRecipientsPerType, is set.
    */
   @PostConstruct
   @StructuredLogging("createSubscribers")
   void createSubscribers() {
      for(final UserNotificationGeneratorSubscriber subscriber : m_subscribers) {
         m_logger.info("{}={} {}={} {}={} {}={} {}={}",
            LogVocabulary.Message, "Subscribing Generator.",
            LogVocabulary.Topic, subscriber.getGenerator().getTopic(),
            LogVocabulary.GeneratorName, subscriber.getGenerator().getName(),
            LogVocabulary.ScalingGroup, subscriber.getGenerator().getScalingGroup(),
            LogVocabulary.SubscriberId, subscriber.getUuid());
         // Subscribers that share a scaling group are grouped under the same ScalingGroup name
         // when they subscribe to their generator's topic.
         m_messageBusClient.subscribe(subscriber.getGenerator().getTopic(),
            new ScalingGroup(subscriber.getGenerator().getScalingGroup()),
            subscriber);
      }
   }

   @Trace(dispatcher = true)
   @Instrumented("usernotifications.generatorService.processNotificationRequests.{generatorName}")
   @StructuredLogging("processNotificationRequests")
   void processNotificationRequests(final IUserNotificationGenerator generator,
                                    final String generatorName,
                                    final Collection<CreateUserNotificationRequest> createNotificationRequests) {

      // Records the generator, topic, scaling group and batch size before any request is
      // processed.
      Instrumentation.build("UserNotificationGeneratorService.processNotificationRequests", Instrumentation.Source.Platform)
         .withGenerator(generator.getName())
         .withTopic(generator.getTopic())
         .withScalingGroup(generator.getScalingGroup())
         .withCount(createNotificationRequests.size())
         .configure();

      // One request may fan out into several notifications, and each of them is published
      // separately in stream order.
      createNotificationRequests
         .stream()
         .flatMap(request -> processRequest(request).stream())
         .forEach(m_publisher::publish);
   }

   @StructuredLogging("processRequest")
   Collection<UserNotification> processRequest(final CreateUserNotificationRequest createNotificationRequest) {
      // Preprocess recipients in the request.
      Map<RecipientType, Set<Integer>> recipientUserIds = preprocessRecipients(createNotificationRequest);

      // Chunk up the recipients.
      Map<RecipientType, List<Set<Integer>>> recipientChunksByType = partitionRecipients(recipientUserIds);

      // Get the notification with recipients assigned to it.
      return assignRecipientsToNotifications(createNotificationRequest, recipientChunksByType);
   }

   @VisibleForTesting
   Map<RecipientType, List<Set<Integer>>> partitionRecipients(final Map<RecipientType, Set<Integer>> recipientUserIds) {
      // Expects a set for every RecipientType, as preprocessRecipients supplies; a missing type
      // would make Iterables.partition fail on null.
      Map<RecipientType, List<Set<Integer>>> recipientChunksByType = Maps.newHashMap();

      for (RecipientType recipientType : RecipientType.values()) {
         Set<Integer> recipients = recipientUserIds.get(recipientType);
         List<Set<Integer>> recipientChunks = Lists.newArrayList();

         // Example: 250 ids with a maximum of 100 give chunks of 100, 100 and 50; because the sets
         // are TreeSets, each chunk holds a contiguous ascending range of ids.
         StreamSupport.stream(Iterables.partition(recipients, m_maxRecipientsPerType).spliterator(), false)
            .forEach(recipientChunk -> recipientChunks.add(new HashSet<>(recipientChunk)));

         // A type with no recipients still gets an empty list, which
         // assignRecipientsToNotifications relies on when it calls size().
         recipientChunksByType.put(recipientType, recipientChunks);
      }

      return recipientChunksByType;
   }

   @VisibleForTesting
   List<UserNotification> assignRecipientsToNotifications(
      final CreateUserNotificationRequest createNotificationRequest,
      final Map<RecipientType, List<Set<Integer>>> recipientChunksByType) {
      List<UserNotification> notifications = Lists.newArrayList();

      // Keep iterating until no recipient chunks remain for any type.
      for (int recipientChunkIndex = 0; ; recipientChunkIndex++) {

         Map<RecipientType, Set<Integer>> notificationRecipients = Maps.newHashMap();

         for (RecipientType recipientType : RecipientType.values()) {
            List<Set<Integer>> recipientChunks = recipientChunksByType.get(recipientType);
            if (recipientChunkIndex < recipientChunks.size()) {
               notificationRecipients.put(recipientType, recipientChunks.get(recipientChunkIndex));
            }
         }

         // Stops once the index is past every type's chunk list; if the request has no recipients
         // at all, no notification is built and an empty list is returned.
         if (notificationRecipients.isEmpty()) {
            break;
         }

         // Every chunk-sized notification copies the request's content and gets its own random
         // luid, so the parts of a split request can be told apart.
         UserNotification notification = UserNotificationConverter.convertToNotification(createNotificationRequest)
            .withRecipientUserIds(notificationRecipients)
            .withLuid(UUID.randomUUID())
            .build();

         m_logger.info("{}={} {}={} {}={}",
            LogVocabulary.Message, "Creating User Notification.",
            LogVocabulary.NotificationId, notification.getLuid(),
            LogVocabulary.NotificationContent, notification);

         notifications.add(notification);
      }

      return notifications;
   }

   /**
    * Preprocess a request.
    *
    * @param createNotificationRequest The incoming request that may contain recipient groups etc.
    * @return A Map of user ids with recipient groups resolved, keyed by RecipientType.
    */
   @VisibleForTesting
   Map<RecipientType, Set<Integer>> preprocessRecipients(final CreateUserNotificationRequest createNotificationRequest) {
      Map<RecipientType, Set<Integer>> result = Maps.newHashMap();

      for (RecipientType recipientType : RecipientType.values()) {
         // The TreeSet returned here is mutable, which the removeAll below needs.
         result.put(recipientType, getRecipientUserIdsForType(createNotificationRequest, recipientType));
      }

      // Eliminate informed recipients who are also explicitly targeted.
      result.get(RecipientType.INFORMED).removeAll(result.get(RecipientType.TARGETED));

      return result;
   }

   /**
    * Merges the explicit user ids with the ids that each recipient group resolves to for the
    * request's target site; the TreeSet removes duplicates and keeps the ids in ascending order
    * for chunking.
    */
   private Set<Integer> getRecipientUserIdsForType(
      final CreateUserNotificationRequest createNotificationRequest,
      final RecipientType recipientType) {

      // Resolve recipient groups.
      Set<Integer> result = new TreeSet<>(createNotificationRequest.getRecipientsForType(recipientType));

      for (RecipientGroup recipientGroup : createNotificationRequest.getRecipientGroupsForType(recipientType)) {
         // Groups are resolved one at a time, with one resolver call per group.
         result.addAll(m_recipientGroupResolver.getUserIds(createNotificationRequest.getTargetSiteId(), recipientGroup));
      }

      return result;
   }
}

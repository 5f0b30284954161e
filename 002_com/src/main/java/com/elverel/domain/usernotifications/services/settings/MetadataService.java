/*
 * Serves notification metadata read from one injected JSON document: channels, groups and
 * notification buckets. It also builds two derived lookups, from notification type to bucket id
 * and from channel to the ids of the buckets that allow it. Each map is built lazily on first use
 * and then cached by a Guava memoizing supplier, so the document is read once per map and later
 * changes to it are not seen. Both derived maps draw on the bucket map, so that map is loaded
 * first whichever derived lookup is asked for.
 */
package com.elverel.domain.usernotifications.services.settings;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.jayway.jsonpath.TypeRef;
import com.elverel.domain.usernotifications.services.settings.metadata.ChannelMeta;
import com.elverel.domain.usernotifications.services.settings.metadata.GroupMeta;
import com.elverel.domain.usernotifications.services.settings.metadata.IMetadataService;
import com.elverel.domain.usernotifications.services.settings.metadata.NotificationBucketMeta;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.utils.logging.StructuredLogging;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class MetadataService implements IMetadataService
{

  /**
   * The anonymous subclasses keep the generic list type at run time, which JsonPath needs to map
   * each element to its meta class.
   */
  private static final TypeRef<List<ChannelMeta>> LIST_TYPE_CHANNEL_META = new TypeRef<List<ChannelMeta>>()
  {
  };

  private static final TypeRef<List<GroupMeta>> LIST_TYPE_GROUP_META = new TypeRef<List<GroupMeta>>()
  {
  };

  private static final TypeRef<List<NotificationBucketMeta>> LIST_TYPE_FOR_NOTIFICATION_BUCKET_META = new TypeRef<
      List<NotificationBucketMeta>>()
  {
  };

  private final JsonDocument m_jsonDocument;
  private final Logger m_logger = LoggerFactory.getLogger(getClass());

  /**
   * A memoized supplier runs its loader on the first get() only and returns the same map
   * afterwards. If the loader throws, the next get() tries again.
   */
  private Supplier<Map<String, String>> m_notificationTypesMappedToBucket = Suppliers
      .memoize(this::initializeMapOfNotificationTypesToBucket);

  private Supplier<Map<String, GroupMeta>> m_groups = Suppliers.memoize(this::loadGroupMetadata);
  private Supplier<Map<Constants.Channel, ChannelMeta>> m_channels = Suppliers.memoize(this::loadChannelMetadata);
  private Supplier<Map<String, NotificationBucketMeta>> m_notificationBuckets = Suppliers
      .memoize(this::loadNotificationBucketMetadata);

  private Supplier<Map<Constants.Channel, List<String>>> m_channelMappedToSupportedNotificationBuckets = Suppliers
      .memoize(this::initializeMapOfChannelToNotificationBuckets);

  /**
   * The bean qualified "settingsMetadata" supplies the document; nothing is read from it here.
   */
  @Autowired
  public MetadataService(@Qualifier("settingsMetadata") final JsonDocument config)
  {
    m_jsonDocument = config;
  }

  @Override
  public <T> T get(final String metadataKey)
  {
    return m_jsonDocument.get(metadataKey);
  }

  @Override
  public String resolveBucketFromNotificationType(String notificationType)
  {
    // An unknown type maps to the empty string rather than null, which is logged and returned, so
    // callers must test for "". A null notificationType throws NullPointerException on
    // toLowerCase.
    String notificationBucket = m_notificationTypesMappedToBucket.get()
        .getOrDefault(notificationType.toLowerCase(), "");

    if (notificationBucket.isEmpty()) {
      m_logger.error("{}={} {}={}", LogVocabulary.Message, "Notification bucket not found for notification type",
          LogVocabulary.NotificationType, notificationType);
    }

    return notificationBucket;
  }

  @Override
  public Collection<ChannelMeta> getChannelMeta()
  {
    return Collections.unmodifiableCollection(m_channels.get().values());
  }

  @Override
  public Collection<GroupMeta> getGroupMeta()
  {
    return Collections.unmodifiableCollection(m_groups.get().values());
  }

  @Override
  public Collection<NotificationBucketMeta> getNotificationBucketMeta()
  {
    return Collections.unmodifiableCollection(m_notificationBuckets.get().values());
  }

  @Override
  public boolean isValidBucket(String notificationBucket)
  {
    // Null and empty names return false without loading the bucket map. Other names are looked up
    // lowercased, so "Billing" checks the key "billing".
    return (notificationBucket != null && !notificationBucket.isEmpty()) ?
        m_notificationBuckets.get().containsKey(notificationBucket.toLowerCase()) :
        false;
  }

  @Override
  public boolean isChannelSupportedForBucket(String notificationBucket, Constants.Channel channel)
  {
    // Every channel has an entry in this map, so get(channel) does not return null for any Channel
    // constant. The bucket name is lowercased before the contains check.
    return m_channelMappedToSupportedNotificationBuckets.get()
        .get(channel).contains(notificationBucket.toLowerCase());
  }

  @StructuredLogging("initializeMapOfNotificationTypesToBucket")
  @VisibleForTesting
  Map<String, String> initializeMapOfNotificationTypesToBucket()
  {
    Map<String, String> notificationTypesMappedToBucket = new HashMap<>();

    // Each type name and bucket id is lowercased. If two buckets list the same type, the bucket
    // reached later in iteration overwrites the entry through putAll. If one bucket lists a type
    // twice, ignoring case, toMap throws IllegalStateException.
    m_notificationBuckets.get().values().forEach(bucket ->
        notificationTypesMappedToBucket.putAll(
            bucket.getNotificationTypes().stream()
                .collect(Collectors.toMap(key -> key.toLowerCase(), val -> bucket.getId().toLowerCase()))));

    m_logger.info("{}={} {}={}",
        LogVocabulary.Message, "Loaded notification channel data into memory",
        LogVocabulary.LoadMetaData, notificationTypesMappedToBucket);

    return notificationTypesMappedToBucket;
  }

  @SuppressWarnings("unchecked")
  @StructuredLogging("loadChannelMetadata")
  private Map<Constants.Channel, ChannelMeta> loadChannelMetadata()
  {
    // The map is keyed by the Channel id of each entry, and toMap throws IllegalStateException if
    // two entries share an id.
    List<ChannelMeta> channels = m_jsonDocument.getAsList(LIST_TYPE_CHANNEL_META, "$.channels");

    m_logger.info("{}={} {}={}",
        LogVocabulary.Message, "Loaded notification channel data into memory",
        LogVocabulary.LoadMetaData, channels);

    return channels.stream().collect(Collectors.toMap(ChannelMeta::getId, item -> item));
  }

  @SuppressWarnings("unchecked")
  @StructuredLogging("loadGroupMetadata")
  private Map<String, GroupMeta> loadGroupMetadata()
  {
    // Group ids are kept as written in the JSON, and a duplicate id makes toMap throw
    // IllegalStateException.
    Map<String, GroupMeta> groupMetaMap = m_jsonDocument.getAsList(LIST_TYPE_GROUP_META, "$.groups").stream()
        .collect(Collectors.toMap(GroupMeta::getId, item -> item));

    m_logger.info("{}={} {}={}",
        LogVocabulary.Message, "Loaded notification group data into memory",
        LogVocabulary.LoadMetaData, groupMetaMap);

    return groupMetaMap;
  }

  @SuppressWarnings("unchecked")
  @StructuredLogging("loadNotificationBucketMetadata")
  private Map<String, NotificationBucketMeta> loadNotificationBucketMetadata()
  {
    Map<String, NotificationBucketMeta> notificationBucketMetaMap = m_jsonDocument.
        getAsList(LIST_TYPE_FOR_NOTIFICATION_BUCKET_META, "$.notificationBuckets").stream()
        .collect(Collectors.toMap(NotificationBucketMeta::getId, item -> item));

    m_logger.info("{}={} {}={}",
        LogVocabulary.Message, "Loaded notification bucket meta data into memory",
        LogVocabulary.LoadMetaData, notificationBucketMetaMap);

    // Bucket ids are used as keys exactly as written in the JSON, and a duplicate id throws
    // IllegalStateException.
    return m_jsonDocument.getAsList(LIST_TYPE_FOR_NOTIFICATION_BUCKET_META, "$.notificationBuckets").stream()
        .collect(Collectors.toMap(NotificationBucketMeta::getId, item -> item));
  }

  @StructuredLogging("initializeMapOfChannelToNotificationBuckets")
  private Map<Constants.Channel, List<String>> initializeMapOfChannelToNotificationBuckets()
  {
    Map<Constants.Channel, List<String>> channelToNotificationBuckets = new EnumMap<>(Constants.Channel.class);

    // Every Channel, including UNSUPPORTED, gets a list of bucket ids, which is empty when no
    // bucket allows that channel.
    for (Constants.Channel channel : Constants.Channel.values()) {
      final List<String> bucketList = getNotificationBucketMeta().stream()
          .filter(bucket -> bucket.getAllowedChannels().contains(channel))
          .map(b -> b.getId()).collect(Collectors.toList());

      channelToNotificationBuckets.put(channel, bucketList);
    }


    m_logger.info("{}={} {}={}",
        LogVocabulary.Message, "Loaded channel->buckets map into memory",
        LogVocabulary.LoadMetaData, channelToNotificationBuckets);

    return channelToNotificationBuckets;
  }

}

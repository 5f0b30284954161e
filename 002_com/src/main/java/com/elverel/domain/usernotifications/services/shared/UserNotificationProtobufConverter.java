/*
 * Converts user notifications in both directions between the domain model and the protobuf v2
 * message. toProtobuf copies scalar fields into a message builder and hands recipients, content,
 * entities, timestamps and attachments to private helpers. fromProtobuf unpacks an envelope
 * payload and runs matching helpers back into the domain builder. The helpers are overloaded by
 * argument type, so each direction picks its counterpart by signature. Beyond its logger the class
 * keeps no state, so calls need no order.
 */
package com.elverel.domain.usernotifications.services.shared;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.protobuf.Int32Value;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Timestamp;
import com.vallalor.messagebus.envelope.v1.Envelope;
import com.vallalor.usernotifications.protobuf.v2.DoubleList;
import com.vallalor.usernotifications.protobuf.v2.Int32List;
import com.vallalor.usernotifications.protobuf.v2.Int64List;
import com.vallalor.usernotifications.protobuf.v2.StringList;
import com.vallalor.usernotifications.protobuf.v2.TableauEntityList;
import com.vallalor.usernotifications.protobuf.v2.UserNotification;
import com.vallalor.usernotifications.protobuf.v2.UserNotificationContent;
import com.elverel.domain.usernotifications.models.Attachment;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.TableauEntityType;
import com.elverel.domain.usernotifications.services.shared.exceptions.DeserializationException;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;

import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Exposes conversion utilities for {@link UserNotification} see {@link IUserNotificationProtobufConverter}.
 */
@Component
public class UserNotificationProtobufConverter implements IUserNotificationProtobufConverter {

  private final Logger m_logger = LoggerFactory.getLogger(UserNotificationProtobufConverter.class);

  // Methods for converting to Protobuf messages

  @Override
  public UserNotification toProtobuf(final com.elverel.domain.usernotifications.models.UserNotification userNotification) {
    final UserNotification.Builder builder = UserNotification.newBuilder();
    // The sender id is optional, so the Int32Value wrapper is set only when one is present. An
    // unset wrapper lets fromProtobuf tell an absent sender apart from a sender id of 0.
    userNotification.getSenderUserId().ifPresent((senderUserId) ->
      builder.setSenderUserId(Int32Value.newBuilder().setValue(senderUserId.intValue()))
    );
    // Attachments pass through Lists.transform, a Guava view that converts each element as
    // addAllAttachments iterates over it.
    return builder
      .setNotificationType(userNotification.getNotificationType())
      .setLuid(userNotification.getLuid().toString())
      .setSubject(convertTableauEntity(userNotification.getSubject()))
      .setTimestamp(convertTimestamp(userNotification.getEventTime()))
      .setTargetSiteId(userNotification.getTargetSiteId())
      .putAllRecipientUserIds(convertRecipientMap(userNotification.getRecipientUserIds()))
      .setContent(convertContent(userNotification.getContent()))
      .addAllAttachments(Lists.transform(userNotification.getAttachments(), this::convertAttachment))
      .build();
  }

  /**
   * Each recipient type is keyed by its integer id. Each set becomes an Int32List in the set's own
   * iteration order, so the list order carries no meaning.
   */
  private Map<Integer, Int32List> convertRecipientMap(final Map<RecipientType, Set<Integer>> recipients) {
    final Map<Integer, Int32List> map = new HashMap<>();
    recipients.forEach((k, v) -> map.put(k.getId(), Int32List.newBuilder().addAllValue(v).build()));
    return map;
  }

  /**
   * Scalar maps are copied as they are. Instants, entities and lists need conversion of each value
   * and keep their keys. Entity fields go into referencedEntities and entity lists into
   * referencedEntityLists, which are the maps that convertContentProtobuf reads back.
   */
  @VisibleForTesting
  UserNotificationContent convertContent(final com.elverel.domain.usernotifications.models.UserNotificationContent content) {
    final UserNotificationContent.Builder contentBuilder = UserNotificationContent.newBuilder();
    contentBuilder
      // Primitives here : no need for explicit converting
      .putAllIntFields(content.getIntFields())
      .putAllLongFields(content.getLongFields())
      .putAllDoubleFields(content.getDoubleFields())
      .putAllBooleanFields(content.getBooleanFields())
      .putAllStringFields(content.getStringFields());

    // Converting entity fields, converting entities
    content.getTableauEntityFields()
      .forEach((k, v) -> contentBuilder.putReferencedEntities(k, convertTableauEntity(v)));
    // Converting instants into timestamps
    content.getInstantFields()
      .forEach((k, v) -> contentBuilder.putInstantFields(k, convertTimestamp(v)));

    // Converting to protobuf lists
    content.getIntLists().forEach((k, v) -> contentBuilder.putIntLists(k, Int32List.newBuilder().addAllValue(v).build()));
    content.getLongLists().forEach((k, v) -> contentBuilder.putLongLists(k, Int64List.newBuilder().addAllValue(v).build()));
    content.getDoubleLists().forEach((k, v) -> contentBuilder.putDoubleLists(k, DoubleList.newBuilder().addAllValue(v).build()));
    content.getStringLists().forEach((k, v) -> contentBuilder.putStringLists(k, StringList.newBuilder().addAllValue(v).build()));

    // Converting entity lists, converting internal entities
    content.getTableauEntityLists().forEach((k, v) -> contentBuilder.putReferencedEntityLists(k, TableauEntityList.newBuilder()
      .addAllValue(Lists.transform(v, this::convertTableauEntity))
      .build()));

    return contentBuilder.build();
  }

  /**
   * Instant already keeps nanos in 0..999,999,999 and counts seconds toward negative infinity. For
   * example, 1.5 s before the epoch is seconds -2 with nanos 500000000, which is also the form
   * Timestamp expects.
   */
  private Timestamp convertTimestamp(final Instant eventTime) {
    return Timestamp.newBuilder().setSeconds(eventTime.getEpochSecond()).setNanos(eventTime.getNano()).build();
  }

  /**
   * This reverses the overload above, so seconds -2 with nanos 500000000 gives back the instant
   * 1.5 s before the epoch.
   */
  private Instant convertTimestamp(final Timestamp timestamp) {
    return Instant.ofEpochSecond(timestamp.getSeconds(), timestamp.getNanos());
  }

  /**
   * Only the type name and id are carried across. The reverse trip works only if
   * TableauEntityType.fromName accepts that name.
   */
  private com.vallalor.usernotifications.protobuf.v2.TableauEntity convertTableauEntity(final TableauEntity entity) {
    return com.vallalor.usernotifications.protobuf.v2.TableauEntity.newBuilder()
      .setEntityType(entity.getType().getName())
      .setId(entity.getId())
      .build();
  }

  /**
   * Copies the four attachment fields one for one; the overload taking a protobuf Attachment
   * reverses it.
   */
  @VisibleForTesting
  com.vallalor.usernotifications.protobuf.v2.Attachment convertAttachment(final Attachment attachment) {
    return com.vallalor.usernotifications.protobuf.v2.Attachment.newBuilder()
      .setAssetId(attachment.getAssetId())
      .setMimeType(attachment.getMimeType())
      .setName(attachment.getName())
      .setPersisted(attachment.isPersisted())
      .build();
  }

  // Methods for converting from Protobuf messages

  @Override
  public com.elverel.domain.usernotifications.models.UserNotification fromProtobuf(final Envelope envelope) {

    final UserNotification parsed;
    try {
      // The payload is unpacked as a UserNotification. A payload holding another message type or
      // malformed bytes raises InvalidProtocolBufferException.
      parsed = envelope.getPayload().unpack(UserNotification.class);
    } catch (final InvalidProtocolBufferException e) {
      // The failure is logged and then rethrown as DeserializationException, with the protobuf
      // error kept as its cause.
      final String msg = "Deserializing UserNotification message error. Throwing exception.";
      m_logger.error("{}={}", LogVocabulary.Message, msg);
      throw new DeserializationException(msg, e);
    }

    final com.elverel.domain.usernotifications.models.UserNotification.Builder builder =
      com.elverel.domain.usernotifications.models.UserNotification.builder();
    // The sender id is set only when the wrapper was present, which mirrors toProtobuf.
    if (parsed.hasSenderUserId()) {
      builder.withSenderUserId(parsed.getSenderUserId().getValue());
    }
    // UUID.fromString throws IllegalArgumentException on a malformed luid, and that exception is
    // not wrapped in DeserializationException.
    return builder
      .withNotificationType(parsed.getNotificationType())
      .withLuid(UUID.fromString(parsed.getLuid()))
      .withSubject(convertTableauEntity(parsed.getSubject()))
      .withEventTime(convertTimestamp(parsed.getTimestamp()))
      .withTargetSiteId(parsed.getTargetSiteId())
      .withRecipientUserIds(convertRecipientMapProtobuf(parsed.getRecipientUserIdsMap()))
      .withContent(convertContentProtobuf(parsed.getContent()))
      .withAttachments(Lists.transform(parsed.getAttachmentsList(), this::convertAttachment))
      .build();
  }

  /**
   * Each Int32List becomes a HashSet, so duplicate ids collapse; for example, [3, 3, 5] becomes
   * {3, 5}. Ids are mapped back to types through RecipientType.fromId.
   */
  private Map<RecipientType, Set<Integer>> convertRecipientMapProtobuf(final Map<Integer, Int32List> protobufContent) {
    final Map<RecipientType, Set<Integer>> map = new HashMap<>();
    protobufContent.forEach((k, v) -> map.put(RecipientType.fromId(k), new HashSet<>(v.getValueList())));
    return map;
  }

  /**
   * Package-private mirror of convertContent that rebuilds the domain content from the protobuf
   * maps under the same keys.
   */
  com.elverel.domain.usernotifications.models.UserNotificationContent convertContentProtobuf(final UserNotificationContent protobufContent) {
    final com.elverel.domain.usernotifications.models.UserNotificationContent.Builder builder =
      com.elverel.domain.usernotifications.models.UserNotificationContent.builder()
        // Primitives here : no need for explicit converting
        .withIntFields(protobufContent.getIntFields())
        .withLongFields(protobufContent.getLongFields())
        .withDoubleFields(protobufContent.getDoubleFields())
        .withBooleanFields(protobufContent.getBooleanFields())
        .withStringFields(protobufContent.getStringFields());

    // Converting protobuf lists into java collections
    protobufContent.getIntListsMap().forEach((k, v) -> builder.putIntList(k, v.getValueList()));
    protobufContent.getLongListsMap().forEach((k, v) -> builder.putLongList(k, v.getValueList()));
    protobufContent.getDoubleListsMap().forEach((k, v) -> builder.putDoubleList(k, v.getValueList()));
    protobufContent.getDoubleListsMap().forEach((k, v) -> builder.putDoubleList(k, v.getValueList()));
    protobufContent.getStringListsMap().forEach((k, v) -> builder.putStringList(k, v.getValueList()));

    // Converting timestamps into instants
    protobufContent.getInstantFieldsMap().forEach((k, v) -> builder.putInstantField(k, convertTimestamp(v)));

    // Converting entity fields and entity lists, converting their internal entities
    protobufContent.getReferencedEntitiesMap().forEach((k, v) -> builder.putTableauEntityField(k, convertTableauEntity(v)));

    // Each entity list is passed on as a Lists.transform view, so its entities are converted when
    // they are read.
    protobufContent.getReferencedEntityListsMap().forEach((k, v) -> builder.putTableauEntityList(k, Lists.transform(v.getValueList(), this::convertTableauEntity)));

    return builder.build();
  }

  /**
   * The type is looked up by the name that the other overload of convertTableauEntity wrote.
   */
  private TableauEntity convertTableauEntity(final com.vallalor.usernotifications.protobuf.v2.TableauEntity protobufEntity) {
    return TableauEntity.of(TableauEntityType.fromName(protobufEntity.getEntityType()), protobufEntity.getId());
  }

  /**
   * Rebuilds the domain attachment from the same four fields, including the persisted flag.
   */
  @VisibleForTesting
  Attachment convertAttachment(final com.vallalor.usernotifications.protobuf.v2.Attachment attachment) {
    return Attachment.builder()
      .withAssetId(attachment.getAssetId())
      .withMimeType(attachment.getMimeType())
      .withName(attachment.getName())
      .withPersisted(attachment.getPersisted())
      .build();
  }

}

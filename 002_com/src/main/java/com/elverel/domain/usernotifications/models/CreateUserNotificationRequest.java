package com.elverel.domain.usernotifications.models;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@Generated(from = "CreateUserNotificationRequestDefn", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class CreateUserNotificationRequest extends CreateUserNotificationRequestDefn {
  private final String notificationType;
  private final Instant eventTime;
  private final int targetSiteId;
  private final Map<RecipientType, Set<Integer>> recipientUserIds;
  private final Map<RecipientType, Set<RecipientGroup>> recipientGroups;
  private final TableauEntity subject;
  private final UserNotificationContent content;
  private final Optional<Integer> senderUserId;
  private final List<Attachment> attachments;

  private CreateUserNotificationRequest(
      String notificationType,
      Instant eventTime,
      int targetSiteId,
      Map<RecipientType, Set<Integer>> recipientUserIds,
      Map<RecipientType, Set<RecipientGroup>> recipientGroups,
      TableauEntity subject,
      UserNotificationContent content,
      Optional<Integer> senderUserId,
      Iterable<? extends Attachment> attachments) {
    this.notificationType = Objects.requireNonNull(notificationType, "notificationType");
    this.eventTime = Objects.requireNonNull(eventTime, "eventTime");
    this.targetSiteId = targetSiteId;
    this.recipientUserIds = createUnmodifiableMap(true, false, recipientUserIds);
    this.recipientGroups = createUnmodifiableMap(true, false, recipientGroups);
    this.subject = Objects.requireNonNull(subject, "subject");
    this.content = Objects.requireNonNull(content, "content");
    this.senderUserId = Objects.requireNonNull(senderUserId, "senderUserId");
    this.attachments = createUnmodifiableList(false, createSafeList(attachments, true, false));
  }

  private CreateUserNotificationRequest(CreateUserNotificationRequest original, String notificationType, Instant eventTime, int targetSiteId, Map<RecipientType, Set<Integer>> recipientUserIds, Map<RecipientType, Set<RecipientGroup>> recipientGroups, TableauEntity subject, UserNotificationContent content, Optional<Integer> senderUserId, List<Attachment> attachments) {
    this.notificationType = notificationType;
    this.eventTime = eventTime;
    this.targetSiteId = targetSiteId;
    this.recipientUserIds = recipientUserIds;
    this.recipientGroups = recipientGroups;
    this.subject = subject;
    this.content = content;
    this.senderUserId = senderUserId;
    this.attachments = attachments;
  }

  /**
   * @return The value of the {@code notificationType} attribute
   */
  @Override
  public String getNotificationType() {
    return notificationType;
  }

  /**
   * @return The value of the {@code eventTime} attribute
   */
  @Override
  public Instant getEventTime() {
    return eventTime;
  }

  /**
   * @return The value of the {@code targetSiteId} attribute
   */
  @Override
  public int getTargetSiteId() {
    return targetSiteId;
  }

  /**
   * @return The value of the {@code recipientUserIds} attribute
   */
  @Override
  public Map<RecipientType, Set<Integer>> getRecipientUserIds() {
    return recipientUserIds;
  }

  /**
   * @return The value of the {@code recipientGroups} attribute
   */
  @Override
  public Map<RecipientType, Set<RecipientGroup>> getRecipientGroups() {
    return recipientGroups;
  }

  /**
   * @return The value of the {@code subject} attribute
   */
  @Override
  public TableauEntity getSubject() {
    return subject;
  }

  /**
   * @return The value of the {@code content} attribute
   */
  @Override
  public UserNotificationContent getContent() {
    return content;
  }

  /**
   * @return The value of the {@code senderUserId} attribute
   */
  @Override
  public Optional<Integer> getSenderUserId() {
    return senderUserId;
  }

  /**
   * @return The value of the {@code attachments} attribute
   */
  @Override
  public List<Attachment> getAttachments() {
    return attachments;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CreateUserNotificationRequestDefn#getNotificationType() notificationType} attribute.
   * @return Either {@code this} or a new copied instance with an updated value
   */
  public final CreateUserNotificationRequest withNotificationType(String value) {
    if (this.notificationType == value) return this;
    String newValue = Objects.requireNonNull(value, "notificationType");
    if (this.notificationType.equals(newValue)) return this;
    return new CreateUserNotificationRequest(this, newValue, this.eventTime, this.targetSiteId, this.recipientUserIds, this.recipientGroups, this.subject, this.content, this.senderUserId, this.attachments);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CreateUserNotificationRequestDefn#getEventTime() eventTime} attribute.
   * @return Either {@code this} or a new copied instance with an updated value
   */
  public final CreateUserNotificationRequest withEventTime(Instant value) {
    if (this.eventTime == value) return this;
    Instant newValue = Objects.requireNonNull(value, "eventTime");
    if (this.eventTime.equals(newValue)) return this;
    return new CreateUserNotificationRequest(this, this.notificationType, newValue, this.targetSiteId, this.recipientUserIds, this.recipientGroups, this.subject, this.content, this.senderUserId, this.attachments);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CreateUserNotificationRequestDefn#getTargetSiteId() targetSiteId} attribute.
   * @return Either {@code this} or a new copied instance with an updated value
   */
  public final CreateUserNotificationRequest withTargetSiteId(int value) {
    if (this.targetSiteId == value) return this;
    return new CreateUserNotificationRequest(this, this.notificationType, this.eventTime, value, this.recipientUserIds, this.recipientGroups, this.subject, this.content, this.senderUserId, this.attachments);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CreateUserNotificationRequestDefn#getRecipientUserIds() recipientUserIds} attribute.
   * @return Either {@code this} or a new copied instance with an updated value
   */
  public final CreateUserNotificationRequest withRecipientUserIds(Map<RecipientType, Set<Integer>> entries) {
    if (this.recipientUserIds == entries) return this;
    Map<RecipientType, Set<Integer>> newValue = createUnmodifiableMap(true, false, entries);
    return new CreateUserNotificationRequest(this, this.notificationType, this.eventTime, this.targetSiteId, newValue, this.recipientGroups, this.subject, this.content, this.senderUserId, this.attachments);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CreateUserNotificationRequestDefn#getRecipientGroups() recipientGroups} attribute.
   * @return Either {@code this} or a new copied instance with an updated value
   */
  public final CreateUserNotificationRequest withRecipientGroups(Map<RecipientType, Set<RecipientGroup>> entries) {
    if (this.recipientGroups == entries) return this;
    Map<RecipientType, Set<RecipientGroup>> newValue = createUnmodifiableMap(true, false, entries);
    return new CreateUserNotificationRequest(this, this.notificationType, this.eventTime, this.targetSiteId, this.recipientUserIds, newValue, this.subject, this.content, this.senderUserId, this.attachments);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CreateUserNotificationRequestDefn#getSubject() subject} attribute.
   * @return Either {@code this} or a new copied instance with an updated value
   */
  public final CreateUserNotificationRequest withSubject(TableauEntity value) {
    if (this.subject == value) return this;
    TableauEntity newValue = Objects.requireNonNull(value, "subject");
    if (this.subject.equals(newValue)) return this;
    return new CreateUserNotificationRequest(this, this.notificationType, this.eventTime, this.targetSiteId, this.recipientUserIds, this.recipientGroups, newValue, this.content, this.senderUserId, this.attachments);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CreateUserNotificationRequestDefn#getContent() content} attribute.
   * @return Either {@code this} or a new copied instance with an updated value
   */
  public final CreateUserNotificationRequest withContent(UserNotificationContent value) {
    if (this.content == value) return this;
    UserNotificationContent newValue = Objects.requireNonNull(value, "content");
    if (this.content.equals(newValue)) return this;
    return new CreateUserNotificationRequest(this, this.notificationType, this.eventTime, this.targetSiteId, this.recipientUserIds, this.recipientGroups, this.subject, newValue, this.senderUserId, this.attachments);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CreateUserNotificationRequestDefn#getSenderUserId() senderUserId} attribute.
   * @return Either {@code this} or a new copied instance with an updated value
   */
  public final CreateUserNotificationRequest withSenderUserId(@Nullable Integer value) {
    Optional<Integer> newValue = Optional.ofNullable(value);
    if (Objects.equals(this.senderUserId, newValue)) return this;
    return new CreateUserNotificationRequest(this, this.notificationType, this.eventTime, this.targetSiteId, this.recipientUserIds, this.recipientGroups, this.subject, this.content, newValue, this.attachments);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CreateUserNotificationRequestDefn#getSenderUserId() senderUserId} attribute.
   * @return Either {@code this} or a new copied instance with an updated value
   */
  @SuppressWarnings("unchecked") // safe covariant cast
  public final CreateUserNotificationRequest withSenderUserId(Optional<? extends Integer> optional) {
    Optional<Integer> value = (Optional<Integer>) Objects.requireNonNull(optional, "senderUserId");
    if (this.senderUserId.equals(value)) return this;
    return new CreateUserNotificationRequest(this, this.notificationType, this.eventTime, this.targetSiteId, this.recipientUserIds, this.recipientGroups, this.subject, this.content, value, this.attachments);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CreateUserNotificationRequestDefn#getAttachments() attachments} attribute.
   * @return Either {@code this} or a new copied instance with an updated value
   */
  @SafeVarargs
  public final CreateUserNotificationRequest withAttachments(Attachment... elements) {
    List<Attachment> newValue = createUnmodifiableList(false, createSafeList(Arrays.asList(elements), true, false));
    return new CreateUserNotificationRequest(this, this.notificationType, this.eventTime, this.targetSiteId, this.recipientUserIds, this.recipientGroups, this.subject, this.content, this.senderUserId, newValue);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link CreateUserNotificationRequestDefn#getAttachments() attachments} attribute.
   * @return Either {@code this} or a new copied instance with an updated value
   */
  public final CreateUserNotificationRequest withAttachments(Iterable<? extends Attachment> elements) {
    if (this.attachments == elements) return this;
    List<Attachment> newValue = createUnmodifiableList(false, createSafeList(elements, true, false));
    return new CreateUserNotificationRequest(this, this.notificationType, this.eventTime, this.targetSiteId, this.recipientUserIds, this.recipientGroups, this.subject, this.content, this.senderUserId, newValue);
  }

  /**
   * This instance is equal to all instances of {@code CreateUserNotificationRequest} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof CreateUserNotificationRequest
        && equalTo((CreateUserNotificationRequest) another);
  }

  private boolean equalTo(CreateUserNotificationRequest another) {
    return notificationType.equals(another.notificationType)
        && eventTime.equals(another.eventTime)
        && targetSiteId == another.targetSiteId
        && recipientUserIds.equals(another.recipientUserIds)
        && recipientGroups.equals(another.recipientGroups)
        && subject.equals(another.subject)
        && content.equals(another.content)
        && senderUserId.equals(another.senderUserId)
        && attachments.equals(another.attachments);
  }

  /**
   * Computes a hash code from attributes: {@code notificationType}, {@code eventTime}, {@code targetSiteId}, {@code recipientUserIds}, {@code recipientGroups}, {@code subject}, {@code content}, {@code senderUserId}, {@code attachments}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + notificationType.hashCode();
    h += (h << 5) + eventTime.hashCode();
    h += (h << 5) + targetSiteId;
    h += (h << 5) + recipientUserIds.hashCode();
    h += (h << 5) + recipientGroups.hashCode();
    h += (h << 5) + subject.hashCode();
    h += (h << 5) + content.hashCode();
    h += (h << 5) + senderUserId.hashCode();
    h += (h << 5) + attachments.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code CreateUserNotificationRequest} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "CreateUserNotificationRequest{"
        + "notificationType=" + notificationType
        + ", eventTime=" + eventTime
        + ", targetSiteId=" + targetSiteId
        + ", recipientUserIds=" + recipientUserIds
        + ", recipientGroups=" + recipientGroups
        + ", subject=" + subject
        + ", content=" + content
        + ", senderUserId=" + senderUserId
        + ", attachments=" + attachments
        + "}";
  }

  /**
   * Creates an immutable instance of {@link CreateUserNotificationRequest}.
   * @return An immutable CreateUserNotificationRequest instance
   */
  public static CreateUserNotificationRequest of(String notificationType, Instant eventTime, int targetSiteId, Map<RecipientType, Set<Integer>> recipientUserIds, Map<RecipientType, Set<RecipientGroup>> recipientGroups, TableauEntity subject, UserNotificationContent content, Optional<Integer> senderUserId, Iterable<? extends Attachment> attachments) {
    return new CreateUserNotificationRequest(notificationType, eventTime, targetSiteId, recipientUserIds, recipientGroups, subject, content, senderUserId, attachments);
  }

  /**
   * Creates an immutable copy of a {@link CreateUserNotificationRequestDefn} value.
   * If an instance is already immutable, it is returned as is.
   */
  static CreateUserNotificationRequest copyOf(CreateUserNotificationRequestDefn instance) {
    if (instance instanceof CreateUserNotificationRequest) {
      return (CreateUserNotificationRequest) instance;
    }
    return CreateUserNotificationRequest.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link CreateUserNotificationRequest CreateUserNotificationRequest}.
   * @return A new CreateUserNotificationRequest builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of type {@link CreateUserNotificationRequest CreateUserNotificationRequest}.
   * <p><em>{@code Builder} is not thread-safe.</em>
   */
  @Generated(from = "CreateUserNotificationRequestDefn", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_NOTIFICATION_TYPE = 0x1L;
    private static final long INIT_BIT_EVENT_TIME = 0x2L;
    private static final long INIT_BIT_TARGET_SITE_ID = 0x4L;
    private static final long INIT_BIT_SUBJECT = 0x8L;
    private static final long INIT_BIT_CONTENT = 0x10L;
    private long initBits = 0x1fL;

    @Nullable
    private String notificationType;
    @Nullable
    private Instant eventTime;
    private int targetSiteId;
    private Map<RecipientType, Set<Integer>> recipientUserIds = new LinkedHashMap<RecipientType, Set<Integer>>();
    private Map<RecipientType, Set<RecipientGroup>> recipientGroups = new LinkedHashMap<RecipientType, Set<RecipientGroup>>();
    @Nullable
    private TableauEntity subject;
    @Nullable
    private UserNotificationContent content;
    private Optional<Integer> senderUserId = Optional.empty();
    private List<Attachment> attachments = new ArrayList<Attachment>();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided instance.
     * Collection elements and entries will be added, not replaced.
     */
    public final Builder from(CreateUserNotificationRequest instance) {
      return from((CreateUserNotificationRequestDefn) instance);
    }

    @CanIgnoreReturnValue
    final Builder from(CreateUserNotificationRequestDefn instance) {
      Objects.requireNonNull(instance, "instance");
      withNotificationType(instance.getNotificationType());
      withEventTime(instance.getEventTime());
      withTargetSiteId(instance.getTargetSiteId());
      putAllRecipientUserIds(instance.getRecipientUserIds());
      putAllRecipientGroups(instance.getRecipientGroups());
      withSubject(instance.getSubject());
      withContent(instance.getContent());
      Optional<Integer> senderUserIdOptional = instance.getSenderUserId();
      if (senderUserIdOptional.isPresent()) {
        withSenderUserId(senderUserIdOptional);
      }
      addAllAttachments(instance.getAttachments());
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder withNotificationType(String notificationType) {
      this.notificationType = Objects.requireNonNull(notificationType, "notificationType");
      initBits &= ~INIT_BIT_NOTIFICATION_TYPE;
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder withEventTime(Instant eventTime) {
      this.eventTime = Objects.requireNonNull(eventTime, "eventTime");
      initBits &= ~INIT_BIT_EVENT_TIME;
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder withTargetSiteId(int targetSiteId) {
      this.targetSiteId = targetSiteId;
      initBits &= ~INIT_BIT_TARGET_SITE_ID;
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder putRecipientUserId(RecipientType key, Set<Integer> value) {
      this.recipientUserIds.put(
          Objects.requireNonNull(key, "recipientUserIds key"),
          Objects.requireNonNull(value, "recipientUserIds value"));
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder putRecipientUserId(Map.Entry<RecipientType, ? extends Set<Integer>> entry) {
      return putRecipientUserId(entry.getKey(), entry.getValue());
    }

    @CanIgnoreReturnValue
    public final Builder withRecipientUserIds(Map<RecipientType, ? extends Set<Integer>> entries) {
      this.recipientUserIds.clear();
      return putAllRecipientUserIds(entries);
    }

    @CanIgnoreReturnValue
    public final Builder putAllRecipientUserIds(Map<RecipientType, ? extends Set<Integer>> entries) {
      for (Map.Entry<RecipientType, ? extends Set<Integer>> e : entries.entrySet()) {
        putRecipientUserId(e.getKey(), e.getValue());
      }
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder putRecipientGroup(RecipientType key, Set<RecipientGroup> value) {
      this.recipientGroups.put(
          Objects.requireNonNull(key, "recipientGroups key"),
          Objects.requireNonNull(value, "recipientGroups value"));
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder putRecipientGroup(Map.Entry<RecipientType, ? extends Set<RecipientGroup>> entry) {
      return putRecipientGroup(entry.getKey(), entry.getValue());
    }

    @CanIgnoreReturnValue
    public final Builder withRecipientGroups(Map<RecipientType, ? extends Set<RecipientGroup>> entries) {
      this.recipientGroups.clear();
      return putAllRecipientGroups(entries);
    }

    @CanIgnoreReturnValue
    public final Builder putAllRecipientGroups(Map<RecipientType, ? extends Set<RecipientGroup>> entries) {
      for (Map.Entry<RecipientType, ? extends Set<RecipientGroup>> e : entries.entrySet()) {
        putRecipientGroup(e.getKey(), e.getValue());
      }
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder withSubject(TableauEntity subject) {
      this.subject = Objects.requireNonNull(subject, "subject");
      initBits &= ~INIT_BIT_SUBJECT;
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder withContent(UserNotificationContent content) {
      this.content = Objects.requireNonNull(content, "content");
      initBits &= ~INIT_BIT_CONTENT;
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder withSenderUserId(@Nullable Integer senderUserId) {
      this.senderUserId = Optional.ofNullable(senderUserId);
      return this;
    }

    @CanIgnoreReturnValue
    @SuppressWarnings("unchecked") // safe covariant cast
    public final Builder withSenderUserId(Optional<? extends Integer> senderUserId) {
      this.senderUserId = (Optional<Integer>) Objects.requireNonNull(senderUserId, "senderUserId");
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder addAttachment(Attachment element) {
      this.attachments.add(Objects.requireNonNull(element, "attachments element"));
      return this;
    }

    @SafeVarargs
    @CanIgnoreReturnValue
    public final Builder addAttachments(Attachment... elements) {
      for (Attachment element : elements) {
        addAttachment(element);
      }
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder withAttachments(Iterable<? extends Attachment> elements) {
      this.attachments.clear();
      return addAllAttachments(elements);
    }

    @CanIgnoreReturnValue
    public final Builder addAllAttachments(Iterable<? extends Attachment> elements) {
      for (Attachment element : elements) {
        addAttachment(element);
      }
      return this;
    }

    /**
     * Builds a new {@link CreateUserNotificationRequest CreateUserNotificationRequest}.
     * @throws IllegalStateException if any required attributes are missing
     */
    public CreateUserNotificationRequest build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new CreateUserNotificationRequest(notificationType, eventTime, targetSiteId, recipientUserIds, recipientGroups, subject, content, senderUserId, attachments);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_NOTIFICATION_TYPE) != 0) attributes.add("notificationType");
      if ((initBits & INIT_BIT_EVENT_TIME) != 0) attributes.add("eventTime");
      if ((initBits & INIT_BIT_TARGET_SITE_ID) != 0) attributes.add("targetSiteId");
      if ((initBits & INIT_BIT_SUBJECT) != 0) attributes.add("subject");
      if ((initBits & INIT_BIT_CONTENT) != 0) attributes.add("content");
      return "Cannot build CreateUserNotificationRequest, some of required attributes are not set " + attributes;
    }
  }

  private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    ArrayList<T> list;
    if (iterable instanceof java.util.Collection<?>) {
      int size = ((java.util.Collection<?>) iterable).size();
      if (size == 0) return Collections.emptyList();
      list = new ArrayList<>();
    } else {
      list = new ArrayList<>();
    }
    for (T element : iterable) {
      if (skipNulls && element == null) continue;
      if (checkNulls) Objects.requireNonNull(element, "element");
      list.add(element);
    }
    return list;
  }

  private static <T> List<T> createUnmodifiableList(boolean clone, List<T> list) {
    switch(list.size()) {
    case 0: return Collections.emptyList();
    case 1: return Collections.singletonList(list.get(0));
    default:
      if (clone) {
        return Collections.unmodifiableList(new ArrayList<>(list));
      } else {
        if (list instanceof ArrayList<?>) {
          ((ArrayList<?>) list).trimToSize();
        }
        return Collections.unmodifiableList(list);
      }
    }
  }

  private static <K, V> Map<K, V> createUnmodifiableMap(boolean checkNulls, boolean skipNulls, Map<? extends K, ? extends V> map) {
    switch (map.size()) {
    case 0: return Collections.emptyMap();
    case 1: {
      Map.Entry<? extends K, ? extends V> e = map.entrySet().iterator().next();
      K k = e.getKey();
      V v = e.getValue();
      if (checkNulls) {
        Objects.requireNonNull(k, "key");
        Objects.requireNonNull(v, "value");
      }
      if (skipNulls && (k == null || v == null)) {
        return Collections.emptyMap();
      }
      return Collections.singletonMap(k, v);
    }
    default: {
      Map<K, V> linkedMap = new LinkedHashMap<>(map.size());
      if (skipNulls || checkNulls) {
        for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
          K k = e.getKey();
          V v = e.getValue();
          if (skipNulls) {
            if (k == null || v == null) continue;
          } else if (checkNulls) {
            Objects.requireNonNull(k, "key");
            Objects.requireNonNull(v, "value");
          }
          linkedMap.put(k, v);
        }
      } else {
        linkedMap.putAll(map);
      }
      return Collections.unmodifiableMap(linkedMap);
    }
    }
  }

}

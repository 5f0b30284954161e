package com.elverel.domain.usernotifications.interfaces.service;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.models.UserNotification;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/** Represents an entry stored in the notification history. */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "UserNotificationHistoryEntryDefn", generator = "Immutables")
@Immutable
public final class UserNotificationHistoryEntry extends UserNotificationHistoryEntryDefn {
  private final UserNotification userNotification;
  private final int recipientUserId;
  private final RecipientType recipientType;
  private final boolean read;
  private final Instant recordedTime;
  private final int id;

  private UserNotificationHistoryEntry(
      UserNotification userNotification,
      int recipientUserId,
      RecipientType recipientType,
      boolean read,
      Instant recordedTime,
      int id) {
    this.userNotification = Objects.requireNonNull(userNotification, "userNotification");
    this.recipientUserId = recipientUserId;
    this.recipientType = Objects.requireNonNull(recipientType, "recipientType");
    this.read = read;
    this.recordedTime = Objects.requireNonNull(recordedTime, "recordedTime");
    this.id = id;
  }

  /** Copying constructor; values are expected to be already validated. */
  private UserNotificationHistoryEntry(
      UserNotificationHistoryEntry original,
      UserNotification userNotification,
      int recipientUserId,
      RecipientType recipientType,
      boolean read,
      Instant recordedTime,
      int id) {
    this.userNotification = userNotification;
    this.recipientUserId = recipientUserId;
    this.recipientType = recipientType;
    this.read = read;
    this.recordedTime = recordedTime;
    this.id = id;
  }

  @Override
  public UserNotification getUserNotification() {
    return userNotification;
  }

  @Override
  public int getRecipientUserId() {
    return recipientUserId;
  }

  @Override
  public RecipientType getRecipientType() {
    return recipientType;
  }

  @Override
  public boolean isRead() {
    return read;
  }

  @Override
  public Instant getRecordedTime() {
    return recordedTime;
  }

  @Override
  public int getId() {
    return id;
  }

  public final UserNotificationHistoryEntry withUserNotification(UserNotification value) {
    if (userNotification == value) {
      return this;
    }
    UserNotification newValue = Objects.requireNonNull(value, "userNotification");
    return new UserNotificationHistoryEntry(
        this, newValue, recipientUserId, recipientType, read, recordedTime, id);
  }

  public final UserNotificationHistoryEntry withRecipientUserId(int value) {
    if (recipientUserId == value) {
      return this;
    }
    return new UserNotificationHistoryEntry(
        this, userNotification, value, recipientType, read, recordedTime, id);
  }

  public final UserNotificationHistoryEntry withRecipientType(RecipientType value) {
    if (recipientType == value) {
      return this;
    }
    RecipientType newValue = Objects.requireNonNull(value, "recipientType");
    if (recipientType.equals(newValue)) {
      return this;
    }
    return new UserNotificationHistoryEntry(
        this, userNotification, recipientUserId, newValue, read, recordedTime, id);
  }

  public final UserNotificationHistoryEntry withRead(boolean value) {
    if (read == value) {
      return this;
    }
    return new UserNotificationHistoryEntry(
        this, userNotification, recipientUserId, recipientType, value, recordedTime, id);
  }

  public final UserNotificationHistoryEntry withRecordedTime(Instant value) {
    if (recordedTime == value) {
      return this;
    }
    Instant newValue = Objects.requireNonNull(value, "recordedTime");
    return new UserNotificationHistoryEntry(
        this, userNotification, recipientUserId, recipientType, read, newValue, id);
  }

  public final UserNotificationHistoryEntry withId(int value) {
    if (id == value) {
      return this;
    }
    return new UserNotificationHistoryEntry(
        this, userNotification, recipientUserId, recipientType, read, recordedTime, value);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) {
      return true;
    }
    return another instanceof UserNotificationHistoryEntry
        && equalTo((UserNotificationHistoryEntry) another);
  }

  private boolean equalTo(UserNotificationHistoryEntry another) {
    return userNotification.equals(another.userNotification)
        && recipientUserId == another.recipientUserId
        && recipientType.equals(another.recipientType)
        && read == another.read
        && recordedTime.equals(another.recordedTime)
        && id == another.id;
  }

  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + userNotification.hashCode();
    h += (h << 5) + recipientUserId;
    h += (h << 5) + recipientType.hashCode();
    h += (h << 5) + Boolean.hashCode(read);
    h += (h << 5) + recordedTime.hashCode();
    h += (h << 5) + id;
    return h;
  }

  @Override
  public String toString() {
    return "UserNotificationHistoryEntry{userNotification="
        + userNotification
        + ", recipientUserId="
        + recipientUserId
        + ", recipientType="
        + recipientType
        + ", read="
        + read
        + ", recordedTime="
        + recordedTime
        + ", id="
        + id
        + "}";
  }

  public static UserNotificationHistoryEntry of(
      UserNotification userNotification,
      int recipientUserId,
      RecipientType recipientType,
      boolean read,
      Instant recordedTime,
      int id) {
    return new UserNotificationHistoryEntry(
        userNotification, recipientUserId, recipientType, read, recordedTime, id);
  }

  static UserNotificationHistoryEntry copyOf(UserNotificationHistoryEntryDefn instance) {
    if (instance instanceof UserNotificationHistoryEntry) {
      return (UserNotificationHistoryEntry) instance;
    }
    return builder().from(instance).build();
  }

  public static Builder builder() {
    return new Builder();
  }

  @Generated(from = "UserNotificationHistoryEntryDefn", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_USER_NOTIFICATION = 1L;
    private static final long INIT_BIT_RECIPIENT_USER_ID = 2L;
    private static final long INIT_BIT_RECIPIENT_TYPE = 4L;
    private static final long INIT_BIT_READ = 8L;
    private static final long INIT_BIT_RECORDED_TIME = 16L;
    private static final long INIT_BIT_ID = 32L;
    // One bit per required attribute that has not been set yet.
    private long initBits = 63L;
    @Nullable private UserNotification userNotification;
    private int recipientUserId;
    @Nullable private RecipientType recipientType;
    private boolean read;
    @Nullable private Instant recordedTime;
    private int id;

    private Builder() {}

    public final Builder from(UserNotificationHistoryEntry instance) {
      return from((UserNotificationHistoryEntryDefn) instance);
    }

    @CanIgnoreReturnValue
    final Builder from(UserNotificationHistoryEntryDefn instance) {
      Objects.requireNonNull(instance, "instance");
      withUserNotification(instance.getUserNotification());
      withRecipientUserId(instance.getRecipientUserId());
      withRecipientType(instance.getRecipientType());
      withRead(instance.isRead());
      withRecordedTime(instance.getRecordedTime());
      withId(instance.getId());
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder withUserNotification(UserNotification userNotification) {
      this.userNotification = Objects.requireNonNull(userNotification, "userNotification");
      initBits &= ~INIT_BIT_USER_NOTIFICATION;
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder withRecipientUserId(int recipientUserId) {
      this.recipientUserId = recipientUserId;
      initBits &= ~INIT_BIT_RECIPIENT_USER_ID;
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder withRecipientType(RecipientType recipientType) {
      this.recipientType = Objects.requireNonNull(recipientType, "recipientType");
      initBits &= ~INIT_BIT_RECIPIENT_TYPE;
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder withRead(boolean read) {
      this.read = read;
      initBits &= ~INIT_BIT_READ;
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder withRecordedTime(Instant recordedTime) {
      this.recordedTime = Objects.requireNonNull(recordedTime, "recordedTime");
      initBits &= ~INIT_BIT_RECORDED_TIME;
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder withId(int id) {
      this.id = id;
      initBits &= ~INIT_BIT_ID;
      return this;
    }

    public UserNotificationHistoryEntry build() {
      if (initBits != 0L) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new UserNotificationHistoryEntry(
          null, userNotification, recipientUserId, recipientType, read, recordedTime, id);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_USER_NOTIFICATION) != 0L) {
        attributes.add("userNotification");
      }
      if ((initBits & INIT_BIT_RECIPIENT_USER_ID) != 0L) {
        attributes.add("recipientUserId");
      }
      if ((initBits & INIT_BIT_RECIPIENT_TYPE) != 0L) {
        attributes.add("recipientType");
      }
      if ((initBits & INIT_BIT_READ) != 0L) {
        attributes.add("read");
      }
      if ((initBits & INIT_BIT_RECORDED_TIME) != 0L) {
        attributes.add("recordedTime");
      }
      if ((initBits & INIT_BIT_ID) != 0L) {
        attributes.add("id");
      }
      return "Cannot build UserNotificationHistoryEntry, some of required attributes are not set "
          + attributes;
    }
  }
}

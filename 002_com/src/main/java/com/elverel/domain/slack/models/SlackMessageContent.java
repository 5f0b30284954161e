package com.elverel.domain.slack.models;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@Generated(from = "SlackMessageContentDefn", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class SlackMessageContent extends SlackMessageContentDefn {
  private final @Nullable String blocksMessage;
  private final @Nullable String textMessage;
  private final @Nullable SlackAttachment attachment;

  private SlackMessageContent(
      Optional<String> blocksMessage,
      Optional<String> textMessage,
      Optional<? extends SlackAttachment> attachment) {
    this.blocksMessage = blocksMessage.orElse(null);
    this.textMessage = textMessage.orElse(null);
    this.attachment = attachment.orElse(null);
  }

  private SlackMessageContent(
      @Nullable String blocksMessage,
      @Nullable String textMessage,
      @Nullable SlackAttachment attachment) {
    this.blocksMessage = blocksMessage;
    this.textMessage = textMessage;
    this.attachment = attachment;
  }

  private SlackMessageContent(SlackMessageContent original, @Nullable String blocksMessage, @Nullable String textMessage, @Nullable SlackAttachment attachment) {
    this.blocksMessage = blocksMessage;
    this.textMessage = textMessage;
    this.attachment = attachment;
  }

  /**
   * @return The value of the {@code blocksMessage} attribute
   */
  @Override
  public Optional<String> getBlocksMessage() {
    return Optional.ofNullable(blocksMessage);
  }

  /**
   * @return The value of the {@code textMessage} attribute
   */
  @Override
  public Optional<String> getTextMessage() {
    return Optional.ofNullable(textMessage);
  }

  /**
   * @return The value of the {@code attachment} attribute
   */
  @Override
  public Optional<SlackAttachment> getAttachment() {
    return Optional.ofNullable(attachment);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SlackMessageContentDefn#getBlocksMessage() blocksMessage} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for blocksMessage (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final SlackMessageContent withBlocksMessage(@Nullable String value) {
    @Nullable String newValue = value;
    if (Objects.equals(this.blocksMessage, newValue)) return this;
    return validate(new SlackMessageContent(this, newValue, this.textMessage, this.attachment));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link SlackMessageContentDefn#getBlocksMessage() blocksMessage} attribute.
   * A value strict equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional An optional value for blocksMessage
   * @return A modified copy of {@code this} object
   */
  public final SlackMessageContent withBlocksMessage(Optional<String> optional) {
    @Nullable String value = optional.orElse(null);
    if (Objects.equals(this.blocksMessage, value)) return this;
    return validate(new SlackMessageContent(this, value, this.textMessage, this.attachment));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SlackMessageContentDefn#getTextMessage() textMessage} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for textMessage (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final SlackMessageContent withTextMessage(@Nullable String value) {
    @Nullable String newValue = value;
    if (Objects.equals(this.textMessage, newValue)) return this;
    return validate(new SlackMessageContent(this, this.blocksMessage, newValue, this.attachment));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link SlackMessageContentDefn#getTextMessage() textMessage} attribute.
   * A value strict equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional An optional value for textMessage
   * @return A modified copy of {@code this} object
   */
  public final SlackMessageContent withTextMessage(Optional<String> optional) {
    @Nullable String value = optional.orElse(null);
    if (Objects.equals(this.textMessage, value)) return this;
    return validate(new SlackMessageContent(this, this.blocksMessage, value, this.attachment));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SlackMessageContentDefn#getAttachment() attachment} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for attachment (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final SlackMessageContent withAttachment(@Nullable SlackAttachment value) {
    @Nullable SlackAttachment newValue = value;
    if (this.attachment == newValue) return this;
    return validate(new SlackMessageContent(this, this.blocksMessage, this.textMessage, newValue));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link SlackMessageContentDefn#getAttachment() attachment} attribute.
   * A shallow reference equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
   * @param optional An optional value for attachment
   * @return A modified copy of {@code this} object
   */
  public final SlackMessageContent withAttachment(Optional<? extends SlackAttachment> optional) {
    @Nullable SlackAttachment value = optional.orElse(null);
    if (this.attachment == value) return this;
    return validate(new SlackMessageContent(this, this.blocksMessage, this.textMessage, value));
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof SlackMessageContent
        && equalTo((SlackMessageContent) another);
  }

  private boolean equalTo(SlackMessageContent another) {
    return Objects.equals(blocksMessage, another.blocksMessage)
        && Objects.equals(textMessage, another.textMessage)
        && Objects.equals(attachment, another.attachment);
  }

  /**
   * Computes a hash code from attributes: {@code blocksMessage}, {@code textMessage}, {@code attachment}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(blocksMessage);
    h += (h << 5) + Objects.hashCode(textMessage);
    h += (h << 5) + Objects.hashCode(attachment);
    return h;
  }

  /**
   * Prints the immutable value {@code SlackMessageContent} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("SlackMessageContent{");
    if (blocksMessage != null) {
      builder.append("blocksMessage=").append(blocksMessage);
    }
    if (textMessage != null) {
      if (builder.length() > 20) builder.append(", ");
      builder.append("textMessage=").append(textMessage);
    }
    if (attachment != null) {
      if (builder.length() > 20) builder.append(", ");
      builder.append("attachment=").append(attachment);
    }
    return builder.append("}").toString();
  }

  /**
   * Construct a new immutable {@code SlackMessageContent} instance.
   * @param blocksMessage The value for the {@code blocksMessage} attribute
   * @param textMessage The value for the {@code textMessage} attribute
   * @param attachment The value for the {@code attachment} attribute
   * @return An immutable {@code SlackMessageContent} instance
   */
  public static SlackMessageContent of(Optional<String> blocksMessage, Optional<String> textMessage, Optional<? extends SlackAttachment> attachment) {
    return validate(new SlackMessageContent(blocksMessage, textMessage, attachment));
  }

  /**
   * Construct a new immutable {@code SlackMessageContent} instance.
   * @param blocksMessage The value for the {@code blocksMessage} attribute
   * @param textMessage The value for the {@code textMessage} attribute
   * @param attachment The value for the {@code attachment} attribute
   * @return An immutable {@code SlackMessageContent} instance
   */
  public static SlackMessageContent of(@Nullable String blocksMessage, @Nullable String textMessage, @Nullable SlackAttachment attachment) {
    return validate(new SlackMessageContent(blocksMessage, textMessage, attachment));
  }

  private static SlackMessageContent validate(SlackMessageContent instance) {
    instance.check();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link SlackMessageContentDefn} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable SlackMessageContent instance
   */
  static SlackMessageContent copyOf(SlackMessageContentDefn instance) {
    if (instance instanceof SlackMessageContent) {
      return (SlackMessageContent) instance;
    }
    return SlackMessageContent.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link SlackMessageContent SlackMessageContent}.
   * <pre>
   * SlackMessageContent.builder()
   *    .withBlocksMessage(String) // nullable {@link SlackMessageContentDefn#getBlocksMessage() blocksMessage}
   *    .withTextMessage(String) // nullable {@link SlackMessageContentDefn#getTextMessage() textMessage}
   *    .withAttachment(com.elverel.domain.slack.models.SlackAttachment) // nullable {@link SlackMessageContentDefn#getAttachment() attachment}
   *    .build();
   * </pre>
   * @return A new SlackMessageContent builder
   */
  public static SlackMessageContent.Builder builder() {
    return new SlackMessageContent.Builder();
  }

  @Generated(from = "SlackMessageContentDefn", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private @Nullable String blocksMessage;
    private @Nullable String textMessage;
    private @Nullable SlackAttachment attachment;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code SlackMessageContent} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return This {@code Builder} instance
     */
    public final Builder from(SlackMessageContent instance) {
      return from((SlackMessageContentDefn) instance);
    }

    @CanIgnoreReturnValue
    final Builder from(SlackMessageContentDefn instance) {
      Objects.requireNonNull(instance, "instance");
      Optional<String> blocksMessageOptional = instance.getBlocksMessage();
      if (blocksMessageOptional.isPresent()) {
        withBlocksMessage(blocksMessageOptional);
      }
      Optional<String> textMessageOptional = instance.getTextMessage();
      if (textMessageOptional.isPresent()) {
        withTextMessage(textMessageOptional);
      }
      Optional<SlackAttachment> attachmentOptional = instance.getAttachment();
      if (attachmentOptional.isPresent()) {
        withAttachment(attachmentOptional);
      }
      return this;
    }

    /**
     * Initializes the optional value {@link SlackMessageContentDefn#getBlocksMessage() blocksMessage} to blocksMessage.
     * @param blocksMessage The value for blocksMessage
     * @return This {@code Builder} instance for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withBlocksMessage(@Nullable String blocksMessage) {
      this.blocksMessage = blocksMessage;
      return this;
    }

    /**
     * Initializes the optional value {@link SlackMessageContentDefn#getBlocksMessage() blocksMessage} to blocksMessage.
     * @param blocksMessage The value for blocksMessage
     * @return This {@code Builder} instance for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withBlocksMessage(Optional<String> blocksMessage) {
      this.blocksMessage = blocksMessage.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link SlackMessageContentDefn#getTextMessage() textMessage} to textMessage.
     * @param textMessage The value for textMessage
     * @return This {@code Builder} instance for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withTextMessage(@Nullable String textMessage) {
      this.textMessage = textMessage;
      return this;
    }

    /**
     * Initializes the optional value {@link SlackMessageContentDefn#getTextMessage() textMessage} to textMessage.
     * @param textMessage The value for textMessage
     * @return This {@code Builder} instance for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withTextMessage(Optional<String> textMessage) {
      this.textMessage = textMessage.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link SlackMessageContentDefn#getAttachment() attachment} to attachment.
     * @param attachment The value for attachment
     * @return This {@code Builder} instance for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withAttachment(@Nullable SlackAttachment attachment) {
      this.attachment = attachment;
      return this;
    }

    /**
     * Initializes the optional value {@link SlackMessageContentDefn#getAttachment() attachment} to attachment.
     * @param attachment The value for attachment
     * @return This {@code Builder} instance for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withAttachment(Optional<? extends SlackAttachment> attachment) {
      this.attachment = attachment.orElse(null);
      return this;
    }

    /**
     * Builds a new {@link SlackMessageContent SlackMessageContent}.
     * @return An immutable instance of SlackMessageContent
     */
    public SlackMessageContent build() {
      return SlackMessageContent.validate(new SlackMessageContent(null, blocksMessage, textMessage, attachment));
    }
  }
}

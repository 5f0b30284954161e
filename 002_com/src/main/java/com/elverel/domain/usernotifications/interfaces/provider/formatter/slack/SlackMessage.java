package com.elverel.domain.usernotifications.interfaces.provider.formatter.slack;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@Generated(from = "SlackMessageDefn", generator = "Immutables")
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class SlackMessage extends SlackMessageDefn {
  private final @Nullable String blocksMessageTemplate;
  private final @Nullable String textMessageTemplate;
  private final @Nullable SlackAttachment slackAttachment;

  private SlackMessage(
      Optional<String> blocksMessageTemplate,
      Optional<String> textMessageTemplate,
      Optional<? extends SlackAttachment> slackAttachment) {
    this.blocksMessageTemplate = blocksMessageTemplate.orElse(null);
    this.textMessageTemplate = textMessageTemplate.orElse(null);
    this.slackAttachment = slackAttachment.orElse(null);
  }

  private SlackMessage(
      @Nullable String blocksMessageTemplate,
      @Nullable String textMessageTemplate,
      @Nullable SlackAttachment slackAttachment) {
    this.blocksMessageTemplate = blocksMessageTemplate;
    this.textMessageTemplate = textMessageTemplate;
    this.slackAttachment = slackAttachment;
  }

  private SlackMessage(SlackMessage original, @Nullable String blocksMessageTemplate, @Nullable String textMessageTemplate, @Nullable SlackAttachment slackAttachment) {
    this.blocksMessageTemplate = blocksMessageTemplate;
    this.textMessageTemplate = textMessageTemplate;
    this.slackAttachment = slackAttachment;
  }

  /**
   * Template for a blocks-based message.
   */
  @Override
  public Optional<String> getBlocksMessageTemplate() {
    return Optional.ofNullable(blocksMessageTemplate);
  }

  /**
   * Template for a text-based message.
   */
  @Override
  public Optional<String> getTextMessageTemplate() {
    return Optional.ofNullable(textMessageTemplate);
  }

  @Override
  public Optional<SlackAttachment> getSlackAttachment() {
    return Optional.ofNullable(slackAttachment);
  }

  /**
   * Copy the current immutable object with an optional value for the {@link SlackMessageDefn#getBlocksMessageTemplate() blocksMessageTemplate} attribute.
   * As opposed to {@code withBlocksMessageTemplate(Optional<String>)} this method allows to clear existing value by passing {@code null}
   * A value equality check is used prior to instantiation to return {@code this} instance if no value changes.
   * @param value The value, which may be {@code null} to clear optional value
   * @return A modified copy of the {@code this} object
   */
  public final SlackMessage withBlocksMessageTemplate(@Nullable String value) {
    String newValue = value;
    if (Objects.equals(this.blocksMessageTemplate, newValue)) return this;
    return validate(new SlackMessage(this, newValue, this.textMessageTemplate, this.slackAttachment));
  }

  /**
   * Copy the current immutable object by setting a {@code non-null} value for the optional {@link SlackMessageDefn#getBlocksMessageTemplate() blocksMessageTemplate} attribute.
   * An equality check is used on unboxed optional value to prevent copying of unchanged value.
   * <br>
   * As opposed to {@link #withBlocksMessageTemplate(String)}, this method does not accept {@code null} value for 'clearing', use {@link #withBlocksMessageTemplate(String)} if you don't want to conditionlize the input value beforehand
   * @param optional A value for blocksMessageTemplate
   * @return A modified copy of {@code this} object
   */
  public final SlackMessage withBlocksMessageTemplate(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.blocksMessageTemplate, value)) return this;
    return validate(new SlackMessage(this, value, this.textMessageTemplate, this.slackAttachment));
  }

  /**
   * Copy the current immutable object with an optional value for the {@link SlackMessageDefn#getTextMessageTemplate() textMessageTemplate} attribute.
   * As opposed to {@code withTextMessageTemplate(Optional<String>)} this method allows to clear existing value by passing {@code null}
   * A value equality check is used prior to instantiation to return {@code this} instance if no value changes.
   * @param value The value, which may be {@code null} to clear optional value
   * @return A modified copy of the {@code this} object
   */
  public final SlackMessage withTextMessageTemplate(@Nullable String value) {
    String newValue = value;
    if (Objects.equals(this.textMessageTemplate, newValue)) return this;
    return validate(new SlackMessage(this, this.blocksMessageTemplate, newValue, this.slackAttachment));
  }

  /**
   * Copy the current immutable object by setting a {@code non-null} value for the optional {@link SlackMessageDefn#getTextMessageTemplate() textMessageTemplate} attribute.
   * An equality check is used on unboxed optional value to prevent copying of unchanged value.
   * <br>
   * As opposed to {@link #withTextMessageTemplate(String)}, this method does not accept {@code null} value for 'clearing', use {@link #withTextMessageTemplate(String)} if you don't want to conditionlize the input value beforehand
   * @param optional A value for textMessageTemplate
   * @return A modified copy of {@code this} object
   */
  public final SlackMessage withTextMessageTemplate(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.textMessageTemplate, value)) return this;
    return validate(new SlackMessage(this, this.blocksMessageTemplate, value, this.slackAttachment));
  }

  /**
   * Copy the current immutable object with an optional value for the {@link SlackMessageDefn#getSlackAttachment() slackAttachment} attribute.
   * As opposed to {@code withSlackAttachment(Optional<SlackAttachment>)} this method allows to clear existing value by passing {@code null}
   * A shallow reference equality check is used on unboxed value to prevent copying of unchanged value.
   * @param value The value, which may be {@code null} to clear optional value
   * @return A modified copy of the {@code this} object
   */
  public final SlackMessage withSlackAttachment(@Nullable SlackAttachment value) {
    SlackAttachment newValue = value;
    if (this.slackAttachment == newValue) return this;
    return validate(new SlackMessage(this, this.blocksMessageTemplate, this.textMessageTemplate, newValue));
  }

  /**
   * Copy the current immutable object by setting a {@code non-null} value for the optional {@link SlackMessageDefn#getSlackAttachment() slackAttachment} attribute.
   * An equality check is used on unboxed optional value to prevent copying of unchanged value.
   * <br>
   * As opposed to {@link #withSlackAttachment(SlackAttachment)}, this method does not accept {@code null} value for 'clearing', use {@link #withSlackAttachment(SlackAttachment)} if you don't want to conditionlize the input value beforehand
   * @param optional A value for slackAttachment
   * @return A modified copy of {@code this} object
   */
  public final SlackMessage withSlackAttachment(Optional<? extends SlackAttachment> optional) {
    SlackAttachment value = optional.orElse(null);
    if (this.slackAttachment == value) return this;
    return validate(new SlackMessage(this, this.blocksMessageTemplate, this.textMessageTemplate, value));
  }

  /**
   * This instance is equal to all instances of {@code SlackMessage} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof SlackMessage
        && equalTo((SlackMessage) another);
  }

  private boolean equalTo(SlackMessage another) {
    return Objects.equals(blocksMessageTemplate, another.blocksMessageTemplate)
        && Objects.equals(textMessageTemplate, another.textMessageTemplate)
        && Objects.equals(slackAttachment, another.slackAttachment);
  }

  /**
   * Computes a hash code from attributes: {@code blocksMessageTemplate}, {@code textMessageTemplate}, {@code slackAttachment}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(blocksMessageTemplate);
    h += (h << 5) + Objects.hashCode(textMessageTemplate);
    h += (h << 5) + Objects.hashCode(slackAttachment);
    return h;
  }

  /**
   * Prints the immutable value {@code SlackMessage} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("SlackMessage{");
    if (blocksMessageTemplate != null) {
      builder.append("blocksMessageTemplate=").append(blocksMessageTemplate);
    }
    if (textMessageTemplate != null) {
      if (builder.length() > 13) builder.append(", ");
      builder.append("textMessageTemplate=").append(textMessageTemplate);
    }
    if (slackAttachment != null) {
      if (builder.length() > 13) builder.append(", ");
      builder.append("slackAttachment=").append(slackAttachment);
    }
    return builder.append("}").toString();
  }

  /**
   * Construct a new immutable {@code SlackMessage} instance.
   * @param blocksMessageTemplate The value for the {@code blocksMessageTemplate} attribute
   * @param textMessageTemplate The value for the {@code textMessageTemplate} attribute
   * @param slackAttachment The value for the {@code slackAttachment} attribute
   * @return An immutable SlackMessage instance
   */
  public static SlackMessage of(Optional<String> blocksMessageTemplate, Optional<String> textMessageTemplate, Optional<? extends SlackAttachment> slackAttachment) {
    return validate(new SlackMessage(blocksMessageTemplate, textMessageTemplate, slackAttachment));
  }

  /**
   * Construct a new immutable {@code SlackMessage} instance.
   * @param blocksMessageTemplate The value for the {@code blocksMessageTemplate} attribute
   * @param textMessageTemplate The value for the {@code textMessageTemplate} attribute
   * @param slackAttachment The value for the {@code slackAttachment} attribute
   * @return An immutable SlackMessage instance
   */
  public static SlackMessage of(@Nullable String blocksMessageTemplate, @Nullable String textMessageTemplate, @Nullable SlackAttachment slackAttachment) {
    return validate(new SlackMessage(blocksMessageTemplate, textMessageTemplate, slackAttachment));
  }

  private static SlackMessage validate(SlackMessage instance) {
    instance.check();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link SlackMessageDefn} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable SlackMessage instance
   */
  static SlackMessage copyOf(SlackMessageDefn instance) {
    if (instance instanceof SlackMessage) {
      return (SlackMessage) instance;
    }
    return SlackMessage.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link SlackMessage SlackMessage}.
   * <pre>
   * SlackMessage.builder()
   *    .withBlocksMessageTemplate(String) // optional {@link SlackMessageDefn#getBlocksMessageTemplate() blocksMessageTemplate}
   *    .withTextMessageTemplate(String) // optional {@link SlackMessageDefn#getTextMessageTemplate() textMessageTemplate}
   *    .withSlackAttachment(com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.SlackAttachment) // optional {@link SlackMessageDefn#getSlackAttachment() slackAttachment}
   *    .build();
   * </pre>
   * @return A new SlackMessage builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of type {@link SlackMessage SlackMessage}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "SlackMessageDefn", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private @Nullable String blocksMessageTemplate;
    private @Nullable String textMessageTemplate;
    private @Nullable SlackAttachment slackAttachment;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code SlackMessage} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(SlackMessage instance) {
      return from((SlackMessageDefn) instance);
    }

    @CanIgnoreReturnValue 
    final Builder from(SlackMessageDefn instance) {
      Objects.requireNonNull(instance, "instance");
      Optional<String> blocksMessageTemplateOptional = instance.getBlocksMessageTemplate();
      if (blocksMessageTemplateOptional.isPresent()) {
        withBlocksMessageTemplate(blocksMessageTemplateOptional);
      }
      Optional<String> textMessageTemplateOptional = instance.getTextMessageTemplate();
      if (textMessageTemplateOptional.isPresent()) {
        withTextMessageTemplate(textMessageTemplateOptional);
      }
      Optional<SlackAttachment> slackAttachmentOptional = instance.getSlackAttachment();
      if (slackAttachmentOptional.isPresent()) {
        withSlackAttachment(slackAttachmentOptional);
      }
      return this;
    }

    /**
     * Initializes the optional value {@link SlackMessageDefn#getBlocksMessageTemplate() blocksMessageTemplate} to blocksMessageTemplate.
     * @param blocksMessageTemplate The value for blocksMessageTemplate
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder withBlocksMessageTemplate(@Nullable String blocksMessageTemplate) {
      this.blocksMessageTemplate = blocksMessageTemplate;
      return this;
    }

    /**
     * Initializes the optional value {@link SlackMessageDefn#getBlocksMessageTemplate() blocksMessageTemplate} to blocksMessageTemplate.
     * @param blocksMessageTemplate The value for blocksMessageTemplate
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder withBlocksMessageTemplate(Optional<String> blocksMessageTemplate) {
      this.blocksMessageTemplate = blocksMessageTemplate.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link SlackMessageDefn#getTextMessageTemplate() textMessageTemplate} to textMessageTemplate.
     * @param textMessageTemplate The value for textMessageTemplate
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder withTextMessageTemplate(@Nullable String textMessageTemplate) {
      this.textMessageTemplate = textMessageTemplate;
      return this;
    }

    /**
     * Initializes the optional value {@link SlackMessageDefn#getTextMessageTemplate() textMessageTemplate} to textMessageTemplate.
     * @param textMessageTemplate The value for textMessageTemplate
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder withTextMessageTemplate(Optional<String> textMessageTemplate) {
      this.textMessageTemplate = textMessageTemplate.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link SlackMessageDefn#getSlackAttachment() slackAttachment} to slackAttachment.
     * @param slackAttachment The value for slackAttachment
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder withSlackAttachment(@Nullable SlackAttachment slackAttachment) {
      this.slackAttachment = slackAttachment;
      return this;
    }

    /**
     * Initializes the optional value {@link SlackMessageDefn#getSlackAttachment() slackAttachment} to slackAttachment.
     * @param slackAttachment The value for slackAttachment
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder withSlackAttachment(Optional<? extends SlackAttachment> slackAttachment) {
      this.slackAttachment = slackAttachment.orElse(null);
      return this;
    }

    /**
     * Builds a new {@link SlackMessage SlackMessage}.
     * @return An immutable instance of SlackMessage
     */
    public SlackMessage build() {
      return SlackMessage.validate(new SlackMessage(null, blocksMessageTemplate, textMessageTemplate, slackAttachment));
    }
  }
}

package com.elverel.domain.usernotifications.interfaces.provider.formatter.slack;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.elverel.domain.usernotifications.models.Attachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@Generated(from = "SlackAttachmentDefn", generator = "Immutables")
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class SlackAttachment extends SlackAttachmentDefn {
  private final String name;
  private final String mimeType;
  private final @Nullable File file;
  private final @Nullable Attachment attachment;

  private SlackAttachment(
      String name,
      String mimeType,
      Optional<? extends File> file,
      Optional<? extends Attachment> attachment) {
    this.name = Objects.requireNonNull(name, "name");
    this.mimeType = Objects.requireNonNull(mimeType, "mimeType");
    this.file = file.orElse(null);
    this.attachment = attachment.orElse(null);
  }

  private SlackAttachment(
      String name,
      String mimeType,
      @Nullable File file,
      @Nullable Attachment attachment) {
    this.name = Objects.requireNonNull(name, "name");
    this.mimeType = Objects.requireNonNull(mimeType, "mimeType");
    this.file = file;
    this.attachment = attachment;
  }

  private SlackAttachment(SlackAttachment original, String name, String mimeType, @Nullable File file, @Nullable Attachment attachment) {
    this.name = name;
    this.mimeType = mimeType;
    this.file = file;
    this.attachment = attachment;
  }

  /**
   * @return The value of the {@code name} attribute
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * @return The value of the {@code mimeType} attribute
   */
  @Override
  public String getMimeType() {
    return mimeType;
  }

  /**
   * @return The value of the {@code file} attribute
   */
  @Override
  public Optional<File> getFile() {
    return Optional.ofNullable(file);
  }

  /**
   * @return The value of the {@code attachment} attribute
   */
  @Override
  public Optional<Attachment> getAttachment() {
    return Optional.ofNullable(attachment);
  }

  /**
   * Copy the current immutable object with a value for the {@link SlackAttachmentDefn#getName() name} attribute.
   * A value equals check is used prior to instantiation to return {@code this} instance if no value changes.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final SlackAttachment withName(String value) {
    String newValue = Objects.requireNonNull(value, "name");
    if (this.name.equals(newValue)) return this;
    return new SlackAttachment(this, newValue, this.mimeType, this.file, this.attachment);
  }

  /**
   * Copy the current immutable object with a value for the {@link SlackAttachmentDefn#getMimeType() mimeType} attribute.
   * A value equals check is used prior to instantiation to return {@code this} instance if no value changes.
   * @param value A new value for mimeType
   * @return A modified copy of the {@code this} object
   */
  public final SlackAttachment withMimeType(String value) {
    String newValue = Objects.requireNonNull(value, "mimeType");
    if (this.mimeType.equals(newValue)) return this;
    return new SlackAttachment(this, this.name, newValue, this.file, this.attachment);
  }

  /**
   * Copy the current immutable object with an optional value for the {@link SlackAttachmentDefn#getFile() file} attribute.
   * As opposed to {@code withFile(Optional<File>)} this method allows to clear existing value by passing {@code null}
   * A shallow reference equality check is used on unboxed value to prevent copying of unchanged value.
   * @param value The value, which may be {@code null} to clear optional value
   * @return A modified copy of the {@code this} object
   */
  public final SlackAttachment withFile(@Nullable File value) {
    File newValue = value;
    if (this.file == newValue) return this;
    return new SlackAttachment(this, this.name, this.mimeType, newValue, this.attachment);
  }

  /**
   * Copy the current immutable object by setting a {@code non-null} value for the optional {@link SlackAttachmentDefn#getFile() file} attribute.
   * An equality check is used on unboxed optional value to prevent copying of unchanged value.
   * <br>
   * As opposed to {@link #withFile(File)}, this method does not accept {@code null} value for 'clearing', use {@link #withFile(File)} if you don't want to conditionlize the input value beforehand
   * @param optional A value for file
   * @return A modified copy of {@code this} object
   */
  public final SlackAttachment withFile(Optional<? extends File> optional) {
    File value = optional.orElse(null);
    if (this.file == value) return this;
    return new SlackAttachment(this, this.name, this.mimeType, value, this.attachment);
  }

  /**
   * Copy the current immutable object with an optional value for the {@link SlackAttachmentDefn#getAttachment() attachment} attribute.
   * As opposed to {@code withAttachment(Optional<Attachment>)} this method allows to clear existing value by passing {@code null}
   * A shallow reference equality check is used on unboxed value to prevent copying of unchanged value.
   * @param value The value, which may be {@code null} to clear optional value
   * @return A modified copy of the {@code this} object
   */
  public final SlackAttachment withAttachment(@Nullable Attachment value) {
    Attachment newValue = value;
    if (this.attachment == newValue) return this;
    return new SlackAttachment(this, this.name, this.mimeType, this.file, newValue);
  }

  /**
   * Copy the current immutable object by setting a {@code non-null} value for the optional {@link SlackAttachmentDefn#getAttachment() attachment} attribute.
   * An equality check is used on unboxed optional value to prevent copying of unchanged value.
   * <br>
   * As opposed to {@link #withAttachment(Attachment)}, this method does not accept {@code null} value for 'clearing', use {@link #withAttachment(Attachment)} if you don't want to conditionlize the input value beforehand
   * @param optional A value for attachment
   * @return A modified copy of {@code this} object
   */
  public final SlackAttachment withAttachment(Optional<? extends Attachment> optional) {
    Attachment value = optional.orElse(null);
    if (this.attachment == value) return this;
    return new SlackAttachment(this, this.name, this.mimeType, this.file, value);
  }

  /**
   * This instance is equal to all instances of {@code SlackAttachment} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof SlackAttachment
        && equalTo((SlackAttachment) another);
  }

  private boolean equalTo(SlackAttachment another) {
    return name.equals(another.name)
        && mimeType.equals(another.mimeType)
        && Objects.equals(file, another.file)
        && Objects.equals(attachment, another.attachment);
  }

  /**
   * Computes a hash code from attributes: {@code name}, {@code mimeType}, {@code file}, {@code attachment}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + name.hashCode();
    h += (h << 5) + mimeType.hashCode();
    h += (h << 5) + Objects.hashCode(file);
    h += (h << 5) + Objects.hashCode(attachment);
    return h;
  }

  /**
   * Prints the immutable value {@code SlackAttachment} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("SlackAttachment{");
    builder.append("name=").append(name);
    builder.append(", ");
    builder.append("mimeType=").append(mimeType);
    if (file != null) {
      builder.append(", ");
      builder.append("file=").append(file);
    }
    if (attachment != null) {
      builder.append(", ");
      builder.append("attachment=").append(attachment);
    }
    return builder.append("}").toString();
  }

  /**
   * Construct a new immutable {@code SlackAttachment} instance.
   * @param name The value for the {@code name} attribute
   * @param mimeType The value for the {@code mimeType} attribute
   * @param file The value for the {@code file} attribute
   * @param attachment The value for the {@code attachment} attribute
   * @return An immutable SlackAttachment instance
   */
  public static SlackAttachment of(String name, String mimeType, Optional<? extends File> file, Optional<? extends Attachment> attachment) {
    return new SlackAttachment(name, mimeType, file, attachment);
  }

  /**
   * Construct a new immutable {@code SlackAttachment} instance.
   * @param name The value for the {@code name} attribute
   * @param mimeType The value for the {@code mimeType} attribute
   * @param file The value for the {@code file} attribute
   * @param attachment The value for the {@code attachment} attribute
   * @return An immutable SlackAttachment instance
   */
  public static SlackAttachment of(String name, String mimeType, @Nullable File file, @Nullable Attachment attachment) {
    return new SlackAttachment(name, mimeType, file, attachment);
  }

  /**
   * Creates an immutable copy of a {@link SlackAttachmentDefn} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable SlackAttachment instance
   */
  static SlackAttachment copyOf(SlackAttachmentDefn instance) {
    if (instance instanceof SlackAttachment) {
      return (SlackAttachment) instance;
    }
    return SlackAttachment.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link SlackAttachment SlackAttachment}.
   * <pre>
   * SlackAttachment.builder()
   *    .withName(String) // required {@link SlackAttachmentDefn#getName() name}
   *    .withMimeType(String) // required {@link SlackAttachmentDefn#getMimeType() mimeType}
   *    .withFile(java.io.File) // optional {@link SlackAttachmentDefn#getFile() file}
   *    .withAttachment(com.elverel.domain.usernotifications.models.Attachment) // optional {@link SlackAttachmentDefn#getAttachment() attachment}
   *    .build();
   * </pre>
   * @return A new SlackAttachment builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of type {@link SlackAttachment SlackAttachment}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "SlackAttachmentDefn", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_NAME = 0x1L;
    private static final long INIT_BIT_MIME_TYPE = 0x2L;
    private long initBits = 0x3L;

    private @Nullable String name;
    private @Nullable String mimeType;
    private @Nullable File file;
    private @Nullable Attachment attachment;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code SlackAttachment} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(SlackAttachment instance) {
      return from((SlackAttachmentDefn) instance);
    }

    @CanIgnoreReturnValue 
    final Builder from(SlackAttachmentDefn instance) {
      Objects.requireNonNull(instance, "instance");
      withName(instance.getName());
      withMimeType(instance.getMimeType());
      Optional<File> fileOptional = instance.getFile();
      if (fileOptional.isPresent()) {
        withFile(fileOptional);
      }
      Optional<Attachment> attachmentOptional = instance.getAttachment();
      if (attachmentOptional.isPresent()) {
        withAttachment(attachmentOptional);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link SlackAttachmentDefn#getName() name} attribute.
     * @param name The value for name 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder withName(String name) {
      this.name = Objects.requireNonNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link SlackAttachmentDefn#getMimeType() mimeType} attribute.
     * @param mimeType The value for mimeType 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder withMimeType(String mimeType) {
      this.mimeType = Objects.requireNonNull(mimeType, "mimeType");
      initBits &= ~INIT_BIT_MIME_TYPE;
      return this;
    }

    /**
     * Initializes the optional value {@link SlackAttachmentDefn#getFile() file} to file.
     * @param file The value for file
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder withFile(@Nullable File file) {
      this.file = file;
      return this;
    }

    /**
     * Initializes the optional value {@link SlackAttachmentDefn#getFile() file} to file.
     * @param file The value for file
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder withFile(Optional<? extends File> file) {
      this.file = file.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link SlackAttachmentDefn#getAttachment() attachment} to attachment.
     * @param attachment The value for attachment
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder withAttachment(@Nullable Attachment attachment) {
      this.attachment = attachment;
      return this;
    }

    /**
     * Initializes the optional value {@link SlackAttachmentDefn#getAttachment() attachment} to attachment.
     * @param attachment The value for attachment
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder withAttachment(Optional<? extends Attachment> attachment) {
      this.attachment = attachment.orElse(null);
      return this;
    }

    /**
     * Builds a new {@link SlackAttachment SlackAttachment}.
     * @return An immutable instance of SlackAttachment
     * @throws java.lang.RuntimeException if any required attributes are missing
     */
    public SlackAttachment build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new SlackAttachment(null, name, mimeType, file, attachment);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_MIME_TYPE) != 0) attributes.add("mimeType");
      return "Cannot build SlackAttachment, some of required attributes are not set " + attributes;
    }
  }
}

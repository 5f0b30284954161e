package com.elverel.domain.slack.models;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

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
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class SlackAttachment extends SlackAttachmentDefn {
  private final File file;
  private final @Nullable String type;
  private final String name;

  private SlackAttachment(
      File file,
      Optional<String> type,
      String name) {
    this.file = Objects.requireNonNull(file, "file");
    this.type = type.orElse(null);
    this.name = Objects.requireNonNull(name, "name");
  }

  private SlackAttachment(
      File file,
      @Nullable String type,
      String name) {
    this.file = Objects.requireNonNull(file, "file");
    this.type = type;
    this.name = Objects.requireNonNull(name, "name");
  }

  private SlackAttachment(SlackAttachment original, File file, @Nullable String type, String name) {
    this.file = file;
    this.type = type;
    this.name = name;
  }

  /**
   * @return The value of the {@code file} attribute
   */
  @Override
  public File getFile() {
    return file;
  }

  /**
   * @return The value of the {@code type} attribute
   */
  @Override
  public Optional<String> getType() {
    return Optional.ofNullable(type);
  }

  /**
   * @return The value of the {@code name} attribute
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SlackAttachmentDefn#getFile() file} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for file
   * @return A modified copy of the {@code this} object
   */
  public final SlackAttachment withFile(File value) {
    if (this.file == value) return this;
    File newValue = Objects.requireNonNull(value, "file");
    return new SlackAttachment(this, newValue, this.type, this.name);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SlackAttachmentDefn#getType() type} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for type (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final SlackAttachment withType(@Nullable String value) {
    @Nullable String newValue = value;
    if (Objects.equals(this.type, newValue)) return this;
    return new SlackAttachment(this, this.file, newValue, this.name);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link SlackAttachmentDefn#getType() type} attribute.
   * A value strict equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional An optional value for type
   * @return A modified copy of {@code this} object
   */
  public final SlackAttachment withType(Optional<String> optional) {
    @Nullable String value = optional.orElse(null);
    if (Objects.equals(this.type, value)) return this;
    return new SlackAttachment(this, this.file, value, this.name);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SlackAttachmentDefn#getName() name} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final SlackAttachment withName(String value) {
    String newValue = Objects.requireNonNull(value, "name");
    if (this.name.equals(newValue)) return this;
    return new SlackAttachment(this, this.file, this.type, newValue);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof SlackAttachment
        && equalTo((SlackAttachment) another);
  }

  private boolean equalTo(SlackAttachment another) {
    return file.equals(another.file)
        && Objects.equals(type, another.type)
        && name.equals(another.name);
  }

  /**
   * Computes a hash code from attributes: {@code file}, {@code type}, {@code name}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + file.hashCode();
    h += (h << 5) + Objects.hashCode(type);
    h += (h << 5) + name.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code SlackAttachment} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("SlackAttachment{");
    builder.append("file=").append(file);
    if (type != null) {
      builder.append(", ");
      builder.append("type=").append(type);
    }
    builder.append(", ");
    builder.append("name=").append(name);
    return builder.append("}").toString();
  }

  /**
   * Construct a new immutable {@code SlackAttachment} instance.
   * @param file The value for the {@code file} attribute
   * @param type The value for the {@code type} attribute
   * @param name The value for the {@code name} attribute
   * @return An immutable {@code SlackAttachment} instance
   */
  public static SlackAttachment of(File file, Optional<String> type, String name) {
    return new SlackAttachment(file, type, name);
  }

  /**
   * Construct a new immutable {@code SlackAttachment} instance.
   * @param file The value for the {@code file} attribute
   * @param type The value for the {@code type} attribute
   * @param name The value for the {@code name} attribute
   * @return An immutable {@code SlackAttachment} instance
   */
  public static SlackAttachment of(File file, @Nullable String type, String name) {
    return new SlackAttachment(file, type, name);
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
   *    .withFile(file) // required {@link SlackAttachmentDefn#getFile() file}
   *    .withType(Optional&amp;lt;String&amp;gt;) // optional {@link SlackAttachmentDefn#getType() type}
   *    .withName(String) // required {@link SlackAttachmentDefn#getName() name}
   *    .build();
   * </pre>
   * @return A new SlackAttachment builder
   */
  public static SlackAttachment.Builder builder() {
    return new SlackAttachment.Builder();
  }

  @Generated(from = "SlackAttachmentDefn", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_FILE = 0x1L;
    private static final long INIT_BIT_NAME = 0x2L;
    private long initBits = 0x3L;

    private @Nullable File file;
    private @Nullable String type;
    private @Nullable String name;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code SlackAttachment} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return This {@code Builder} instance
     */
    public final Builder from(SlackAttachment instance) {
      return from((SlackAttachmentDefn) instance);
    }

    @CanIgnoreReturnValue
    final Builder from(SlackAttachmentDefn instance) {
      Objects.requireNonNull(instance, "instance");
      withFile(instance.getFile());
      Optional<String> typeOptional = instance.getType();
      if (typeOptional.isPresent()) {
        withType(typeOptional);
      }
      withName(instance.getName());
      return this;
    }

    /**
     * Initializes the value for the {@link SlackAttachmentDefn#getFile() file} attribute.
     * @param file The value for file 
     * @return This {@code Builder} instance for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withFile(File file) {
      this.file = Objects.requireNonNull(file, "file");
      initBits &= ~INIT_BIT_FILE;
      return this;
    }

    /**
     * Initializes the optional value {@link SlackAttachmentDefn#getType() type} to type.
     * @param type The value for type
     * @return This {@code Builder} instance for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withType(@Nullable String type) {
      this.type = type;
      return this;
    }

    /**
     * Initializes the optional value {@link SlackAttachmentDefn#getType() type} to type.
     * @param type The value for type
     * @return This {@code Builder} instance for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withType(Optional<String> type) {
      this.type = type.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link SlackAttachmentDefn#getName() name} attribute.
     * @param name The value for name 
     * @return This {@code Builder} instance for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withName(String name) {
      this.name = Objects.requireNonNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return this;
    }

    /**
     * Builds a new {@link SlackAttachment SlackAttachment}.
     * @return An immutable instance of SlackAttachment
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public SlackAttachment build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new SlackAttachment(null, file, type, name);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_FILE) != 0) attributes.add("file");
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      return "Cannot build SlackAttachment, some of required attributes are not set " + attributes;
    }
  }
}

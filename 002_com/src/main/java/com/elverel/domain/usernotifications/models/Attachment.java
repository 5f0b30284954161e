package com.elverel.domain.usernotifications.models;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@Generated(from = "AttachmentDefn", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class Attachment extends AttachmentDefn {
  private final String assetId;
  private final String mimeType;
  private final String name;
  private final boolean persisted;

  private Attachment(
      String assetId,
      String mimeType,
      String name,
      boolean persisted) {
    this.assetId = Objects.requireNonNull(assetId, "assetId");
    this.mimeType = Objects.requireNonNull(mimeType, "mimeType");
    this.name = Objects.requireNonNull(name, "name");
    this.persisted = persisted;
  }

  private Attachment(Builder builder) {
    this.assetId = builder.assetId;
    this.mimeType = builder.mimeType;
    this.name = builder.name;
    this.persisted = builder.persistedIsSet()
        ? builder.persisted
        : super.isPersisted();
  }

  private Attachment(
      Attachment original,
      String assetId,
      String mimeType,
      String name,
      boolean persisted) {
    this.assetId = assetId;
    this.mimeType = mimeType;
    this.name = name;
    this.persisted = persisted;
  }

  /**
   * @return The value of the {@code assetId} attribute
   */
  @Override
  public String getAssetId() {
    return assetId;
  }

  /**
   * @return The value of the {@code mimeType} attribute
   */
  @Override
  public String getMimeType() {
    return mimeType;
  }

  /**
   * @return The value of the {@code name} attribute
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * @return The value of the {@code persisted} attribute
   */
  @Override
  public boolean isPersisted() {
    return persisted;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AttachmentDefn#getAssetId() assetId} attribute.
   * A value strict equality check (equals) is used to determine whether to return {@code this} or
   * a new copied instance.
   * @param value A new value for assetId
   * @return Either {@code this} or a new copied instance with an updated value
   */
  public final Attachment withAssetId(String value) {
    String newValue = Objects.requireNonNull(value, "assetId");
    if (this.assetId.equals(newValue)) {
      return this;
    }
    return new Attachment(this, newValue, this.mimeType, this.name, this.persisted);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AttachmentDefn#getMimeType() mimeType} attribute.
   * A value strict equality check (equals) is used to determine whether to return {@code this} or
   * a new copied instance.
   * @param value A new value for mimeType
   * @return Either {@code this} or a new copied instance with an updated value
   */
  public final Attachment withMimeType(String value) {
    String newValue = Objects.requireNonNull(value, "mimeType");
    if (this.mimeType.equals(newValue)) {
      return this;
    }
    return new Attachment(this, this.assetId, newValue, this.name, this.persisted);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AttachmentDefn#getName() name} attribute.
   * A value strict equality check (equals) is used to determine whether to return {@code this} or
   * a new copied instance.
   * @param value A new value for name
   * @return Either {@code this} or a new copied instance with an updated value
   */
  public final Attachment withName(String value) {
    String newValue = Objects.requireNonNull(value, "name");
    if (this.name.equals(newValue)) {
      return this;
    }
    return new Attachment(this, this.assetId, this.mimeType, newValue, this.persisted);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AttachmentDefn#isPersisted() persisted} attribute.
   * A value strict equality check (equals) is used to determine whether to return {@code this} or
   * a new copied instance.
   * @param value A new value for persisted
   * @return Either {@code this} or a new copied instance with an updated value
   */
  public final Attachment withPersisted(boolean value) {
    if (this.persisted == value) {
      return this;
    }
    return new Attachment(this, this.assetId, this.mimeType, this.name, value);
  }

  /**
   * This instance is equal to all instances of {@code Attachment} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof Attachment
        && equalTo((Attachment) another);
  }

  private boolean equalTo(Attachment another) {
    return assetId.equals(another.assetId)
        && mimeType.equals(another.mimeType)
        && name.equals(another.name)
        && persisted == another.persisted;
  }

  /**
   * Computes a hash code from attributes: {@code assetId}, {@code mimeType}, {@code name}, {@code persisted}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + assetId.hashCode();
    h += (h << 5) + mimeType.hashCode();
    h += (h << 5) + name.hashCode();
    h += (h << 5) + Boolean.hashCode(persisted);
    return h;
  }

  /**
   * Prints the immutable value {@code Attachment} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "Attachment{"
        + "assetId=" + assetId
        + ", mimeType=" + mimeType
        + ", name=" + name
        + ", persisted=" + persisted
        + "}";
  }

  /**
   * Creates an immutable instance of {@link Attachment}.
   *
   * @param assetId The value for the {@code assetId} attribute
   * @param mimeType The value for the {@code mimeType} attribute
   * @param name The value for the {@code name} attribute
   * @param persisted The value for the {@code persisted} attribute
   * @return An immutable Attachment instance
   */
  public static Attachment of(String assetId, String mimeType, String name, boolean persisted) {
    return new Attachment(assetId, mimeType, name, persisted);
  }

  /**
   * Creates an immutable copy of a {@link AttachmentDefn} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Attachment instance
   */
  static Attachment copyOf(AttachmentDefn instance) {
    if (instance instanceof Attachment) {
      return (Attachment) instance;
    }
    return Attachment.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link Attachment Attachment}.
   * <pre>
   * Attachment.builder()
   *    .withAssetId(String) // required {@link AttachmentDefn#getAssetId() assetId}
   *    .withMimeType(String) // required {@link AttachmentDefn#getMimeType() mimeType}
   *    .withName(String) // required {@link AttachmentDefn#getName() name}
   *    .withPersisted(boolean) // optional {@link AttachmentDefn#isPersisted() persisted}
   *    .build();
   * </pre>
   * @return A new Attachment builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of type {@link Attachment Attachment}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "AttachmentDefn", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_ASSET_ID = 0x1L;
    private static final long INIT_BIT_MIME_TYPE = 0x2L;
    private static final long INIT_BIT_NAME = 0x4L;
    private static final long OPT_BIT_PERSISTED = 0x1L;
    private long initBits = 0x7L;
    private long optBits;

    @Nullable
    private String assetId;
    @Nullable
    private String mimeType;
    @Nullable
    private String name;
    private boolean persisted;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code com.elverel.domain.usernotifications.models.Attachment} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Attachment instance) {
      return from((AttachmentDefn) instance);
    }

    @CanIgnoreReturnValue
    final Builder from(AttachmentDefn instance) {
      Objects.requireNonNull(instance, "instance");
      withAssetId(instance.getAssetId());
      withMimeType(instance.getMimeType());
      withName(instance.getName());
      withPersisted(instance.isPersisted());
      return this;
    }

    /**
     * Initializes the value for the {@link AttachmentDefn#getAssetId() assetId} attribute.
     * @param assetId The value for assetId 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withAssetId(String assetId) {
      this.assetId = Objects.requireNonNull(assetId, "assetId");
      initBits &= ~INIT_BIT_ASSET_ID;
      return this;
    }

    /**
     * Initializes the value for the {@link AttachmentDefn#getMimeType() mimeType} attribute.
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
     * Initializes the value for the {@link AttachmentDefn#getName() name} attribute.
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
     * Initializes the value for the {@link AttachmentDefn#isPersisted() persisted} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link AttachmentDefn#isPersisted() persisted}.</em>
     * @param persisted The value for persisted 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withPersisted(boolean persisted) {
      this.persisted = persisted;
      optBits |= OPT_BIT_PERSISTED;
      return this;
    }

    /**
     * Builds a new {@link Attachment Attachment}.
     * @return An immutable instance of Attachment
     * @throws IllegalStateException if any required attributes are missing
     */
    public Attachment build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new Attachment(this);
    }

    private boolean persistedIsSet() {
      return (optBits & OPT_BIT_PERSISTED) != 0;
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ASSET_ID) != 0) attributes.add("assetId");
      if ((initBits & INIT_BIT_MIME_TYPE) != 0) attributes.add("mimeType");
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      return "Cannot build Attachment, some of required attributes are not set " + attributes;
    }
  }
}

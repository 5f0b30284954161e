/*
 * Pairs a canonical code with an optional description. Statuses come only from
 * CanonicalCode.toStatus, which gives no description, and from withDescription, which returns a
 * new instance rather than changing one. OK and UNKNOWN are shared instances.
 */
package com.elverel.io.opentelemetry.trace;

import java.util.Objects;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/** The outcome of the operation a span stands for: a canonical code and an optional description. */
@Immutable
public final class Status {

  /** The canonical codes, numbered as gRPC numbers them. */
  public enum CanonicalCode {
    OK(0),
    CANCELLED(1),
    UNKNOWN(2),
    INVALID_ARGUMENT(3),
    DEADLINE_EXCEEDED(4),
    NOT_FOUND(5),
    ALREADY_EXISTS(6),
    PERMISSION_DENIED(7),
    RESOURCE_EXHAUSTED(8),
    FAILED_PRECONDITION(9),
    ABORTED(10),
    OUT_OF_RANGE(11),
    UNIMPLEMENTED(12),
    INTERNAL(13),
    UNAVAILABLE(14),
    DATA_LOSS(15),
    UNAUTHENTICATED(16);

    /**
     * Stored apart from ordinal(), so reordering the constants would leave these numbers
     * unchanged.
     */
    private final int value;

    CanonicalCode(int value) {
      this.value = value;
    }

    public int value() {
      return value;
    }

    /** The status of this code, without a description. */
    public Status toStatus() {
      return new Status(this, null);
    }
  }

  public static final Status OK = CanonicalCode.OK.toStatus();
  public static final Status UNKNOWN = CanonicalCode.UNKNOWN.toStatus();

  private final CanonicalCode canonicalCode;
  @Nullable private final String description;

  private Status(CanonicalCode canonicalCode, @Nullable String description) {
    // A null code throws a NullPointerException naming canonicalCode. A null description stays
    // null and prints as "null" in toString.
    this.canonicalCode = Objects.requireNonNull(canonicalCode, "canonicalCode");
    this.description = description;
  }

  public Status withDescription(@Nullable String description) {
    // Objects.equals treats two nulls as equal, so asking for the same description, or for null on
    // a status without one, returns this instead of a copy.
    if (Objects.equals(this.description, description)) {
      return this;
    }
    return new Status(canonicalCode, description);
  }

  public CanonicalCode getCanonicalCode() {
    return canonicalCode;
  }

  @Nullable
  public String getDescription() {
    return description;
  }

  public boolean isOk() {
    return canonicalCode == CanonicalCode.OK;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Status)) {
      return false;
    }
    Status that = (Status) o;
    // Two statuses are equal only if both the code and the description match, so OK and
    // OK.withDescription("x") differ even though both are isOk.
    return canonicalCode == that.canonicalCode && Objects.equals(description, that.description);
  }

  @Override
  public int hashCode() {
    return Objects.hash(canonicalCode, description);
  }

  @Override
  public String toString() {
    return "Status{canonicalCode=" + canonicalCode + ", description=" + description + "}";
  }
}

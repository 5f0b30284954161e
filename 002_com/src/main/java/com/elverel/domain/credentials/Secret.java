/*
 * Holds a secret as a byte array plus a flag that records whether the bytes are UTF-8 text. The
 * two static factories set that flag, and getString, isString and isBinary read it. Caller arrays
 * are copied on the way in, and getBytes copies on the way out, so the stored array is never
 * shared with outside code.
 */
package com.elverel.domain.credentials;

import com.google.common.base.Objects;
import com.elverel.domain.credentials.exceptions.errorcodes.CredentialsServiceErrorCode;
import com.elverel.domain.server.exception.TableauServerException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Implementation of an {@link ISecret}.
 */
public final class Secret implements ISecret {

  /**
   * Creates a new text secret from a string value, stored as UTF8 bytes.
   * @param value a string value to create this secret with, may be null
   * @return a new Secret.
   */
  public static Secret newSecret(final String value) {
    // A null string still gives a text secret with null data, so getString later returns the empty
    // string instead of throwing.
    if (value != null) {
      final byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
      final boolean isUtf8 = true;
      return new Secret(bytes, isUtf8);
    } else {
      final byte[] bytes = null;
      final boolean isUtf8 = true;
      return new Secret(bytes, isUtf8);
    }
  }

  /**
   * A null array gives a binary secret with null data, and getString on it returns the empty
   * string because the null check comes before the flag check.
   */
  public static Secret newSecret(final byte[] value) {
    if (value != null) {
      // Defensive copy initial bytes
      final byte[] bytes = Arrays.copyOf(value, value.length);
      final boolean isUtf8 = false;
      return new Secret(bytes, isUtf8);
    } else {
      final byte[] bytes = null;
      final boolean isUtf8 = false;
      return new Secret(bytes, isUtf8);
    }
  }


  private final byte[] m_data;

  private final boolean m_isUtf8;

  private Secret(final byte[] data, final boolean isUtf8) {
    this.m_data = data;
    this.m_isUtf8 = isUtf8;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final Secret secret = (Secret) o;
    // A text secret and a binary secret with identical bytes are not equal, because the flag is
    // compared too.
    return m_isUtf8 == secret.m_isUtf8 &&
      Arrays.equals(m_data, secret.m_data);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(Arrays.hashCode(m_data), Objects.hashCode(m_isUtf8));
  }

  @Override
  public String toString() {
    // Masks the value so that logging or string concatenation never prints the secret.
    return "********";
  }

  @Override
  public String getString() {
    if (m_data == null) {
      return "";
    } else if (m_isUtf8) {
      return new String(m_data, StandardCharsets.UTF_8);
    } else {
      throw new TableauServerException(CredentialsServiceErrorCode.SECRET_DATA_INCORRECT_FORMAT,
        "Secret was binary, expected text.");
    }
  }

  @Override
  public byte[] getBytes() {
    return (m_data != null)? Arrays.copyOf(m_data, m_data.length) : null;
  }

  @Override
  public boolean isBinary() {
    return !isString();
  }

  @Override
  public boolean isString() {
    return m_isUtf8;
  }

}

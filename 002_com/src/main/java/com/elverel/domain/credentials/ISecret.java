package com.elverel.domain.credentials;

/**
 * Represents a secret bytestring. Used to be able to store either sequences of UTF8-bytes, or bytes with
 * arbitrary other encodings.
 */
public interface ISecret {

  /**
   * Returns the bytes of this value a string, if it is not null. Should NOT be used for binary secrets,
   * may throw an exception in that case.
   * @return a string containing the data, or the empty string if this value is null.
   * @see #getBytes
   * @see #isString
   */
  String getString();

  /**
   * Returns the bytes of this value as an array, if it is not null.
   * @return a byte array with the data, or null if this value is null.
   */
  byte[] getBytes();

  /**
   * Returns true if this value is binary, which means it should be
   * accessed using {@link #getBytes}.
   * Suggested pattern:
   * <pre char = "brush:java">
   *   if (secret.isBinary()) {
   *     byte[] bytes = secret.getBytes();
   *     // ... do something with the bytes ...
   *   } else {
   *     String value = secret.getString();
   *     // ... do something with the string value ...
   *   }
   * </pre>
   * @return true if the secret value is binary
   * @see #getBytes
   */
  boolean isBinary();

  /**
   * Returns true if this value is text, which means it can be safely decoded from UTF8,
   * and should be accessed using {@link #getString}.
   * @return true if the secret value is text
   * @see #getString
   */
  boolean isString();

}

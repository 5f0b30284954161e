package com.elverel.auth;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.UUID;

/**
 * Utility for building and deserializing base64 representations of 128-bit {@link UUID}s. Supports both
 * Base64 and UrlSafe64 representations.
 */
public class UuidSerializer {
  private final UUID m_uuid;
  Base64.Decoder m_decoder;
  Base64.Encoder m_encoder;

  // Sets up the base64 decoder and encoder based on the value of boolean urlSafe.
  private void setUrlSafe (boolean urlSafe) {
    // Assigns m_decoder and m_encoder based on whether we've been told to use urlSafe encoding or not.
    if (urlSafe) {
      // The URL alphabet uses '-' and '_' in place of '+' and '/', so a guid encoded in one mode
      // may not decode in the other.
      m_decoder = Base64.getUrlDecoder();
      m_encoder = Base64.getUrlEncoder();
    }
    else {
      m_decoder = Base64.getDecoder();
      m_encoder = Base64.getEncoder();
    }
  }

  /** Deserializes a uuid from a serialized string using Base64 or UrlSafe64 encoding. */
  public UuidSerializer(String uuid, boolean urlSafe) {
    // Assigns m_decoder and m_encoder based on whether we've been told to use urlSafe encoding or not.
    setUrlSafe (urlSafe);

    // Deserialize into the m_uuid.
    m_uuid = uuidFromSerializedString(uuid, m_decoder);
  }

  /** Represents the UUID using Base64 or UrlSafe64 encoding. */
  public UuidSerializer(UUID uuid, boolean urlSafe) {
    // Assigns m_decoder and m_encoder based on whether we've been told to use urlSafe encoding or not.
    setUrlSafe (urlSafe);

    m_uuid = uuid;
  }

  // Performs a Base64-based deserialization of the given string into UUID,
  // or throws an IllegalArgumentException if deserialization fails.
  private static UUID uuidFromSerializedString(final String guid, Base64.Decoder decoder) {
    final byte[] bytes = guid.getBytes();
    final byte[] decoded = decoder.decode(bytes);
    // A UUID needs exactly 16 bytes. Both 24 padded and 22 unpadded characters decode to 16, and
    // invalid Base64 characters already throw IllegalArgumentException in decode.
    if (decoded.length != Long.BYTES * 2) {
      throw new IllegalArgumentException("Token guid is incorrect length");
    }

    ByteBuffer bb = ByteBuffer.wrap(decoded);
    long high;
    long low;

    try {
      // ByteBuffer reads big-endian, so the first 8 bytes become the most significant bits,
      // matching the order toString writes.
      high = bb.getLong();
      low = bb.getLong();
    }
    catch (BufferUnderflowException ex) {
      throw new IllegalArgumentException("Token guid cannot be parsed", ex);
    }

    return new UUID(high, low);
  }

  public UUID deserialize() {
    return m_uuid;
  }

  /** Returns a base64 representation of the uuid. This may be Base64 or UrlSafe64 depending on the value supplied in the constructor. */
  @Override
  public String toString() {
    // Writes the most significant bits first so uuidFromSerializedString reads back the same UUID.
    // The encoder pads the 16 bytes to 24 characters.
    ByteBuffer bb = ByteBuffer.wrap(new byte[Long.BYTES * 2]);
    bb.putLong(m_uuid.getMostSignificantBits());
    bb.putLong(m_uuid.getLeastSignificantBits());
    return new String(m_encoder.encode(bb.array()));
  }
}

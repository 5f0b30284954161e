package com.elverel.auth;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

public final class Hashes {
  private Hashes() {}

  /** Creates a fast hash with a string appended. **/
  public static String generateFastSaltedHash(String message, String salt) {
    // The salt is appended with no delimiter, so ("ab", "c") and ("a", "bc") give the same hash.
    StringBuilder input = new StringBuilder(message).append(salt);
    return DigestUtils.sha256Hex(input.toString());
  }

  /** Checks if the message, once hashed, is equivalent with a provided hash. **/
  public static boolean isValidFastSaltedHash(String message, String hash, String salt){
    // A null input counts as a mismatch, not an error.
    if (message == null || hash == null) {
      return false;
    }
    String incomingHash = generateFastSaltedHash(message, salt);
    return SecurityUtils.slowEquals(
        incomingHash.getBytes(StandardCharsets.UTF_8),
        hash.getBytes(StandardCharsets.UTF_8));
  }
}

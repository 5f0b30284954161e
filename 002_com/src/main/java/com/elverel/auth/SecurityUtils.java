package com.elverel.auth;

/**
 * Security helpers.
 */
public final class SecurityUtils {
  private SecurityUtils() {
  }

  /**
   * Compares two byte arrays in a time that does not depend on where they first differ, so the
   * comparison tells an attacker nothing about how much of a secret was guessed.
   */
  public static boolean slowEquals(byte[] a, byte[] b) {
    int diff = a.length ^ b.length;
    for (int i = 0; i < a.length && i < b.length; i++) {
      diff |= a[i] ^ b[i];
    }
    return diff == 0;
  }
}

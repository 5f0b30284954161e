/*
 * Holds an RSA public key built from a map with a "keyId" entry and a nested "key" map of hex
 * strings "n" and "e". The encrypt method rebuilds the key from the modulus and exponent on each
 * call. It encrypts the UTF-8 bytes of the input with PKCS#1 padding and returns the ciphertext as
 * lowercase hex.
 */
package com.elverel.domain.broadcast.vizhub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Map;

import javax.crypto.Cipher;

class VizhubPublicKey {

  private final String m_keyId;
  private final BigInteger m_modulus;
  private final BigInteger m_exponent;

  private static final String CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

  VizhubPublicKey(Map<String, Object> keyAttributes) {
    m_keyId = (String) keyAttributes.get("keyId");

    Map<String, String> publicKey = (Map<String, String>) keyAttributes.get("key");
    // The string is parsed as base 16, so an exponent of "10001" becomes 65537.
    m_modulus = new BigInteger(publicKey.get("n"), 16);
    m_exponent = new BigInteger(publicKey.get("e"), 16);
  }

  /**
   * Encrypt password string with the RSA public key and return it hex-encoded.
   */
  String encrypt(String password) {
    StringBuilder encryptedPassword = new StringBuilder();

    try {
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");

      RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(m_modulus, m_exponent);
      PublicKey key = keyFactory.generatePublic(publicKeySpec);

      Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
      cipher.init(Cipher.ENCRYPT_MODE, key);

      // With PKCS#1 padding the input can be at most the modulus length in bytes minus 11. Longer
      // input throws an exception that is wrapped below.
      byte[] cipherPassword = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
      for (byte b : cipherPassword) {
        // Each byte becomes two hex digits, and a negative byte such as -1 prints as "ff".
        encryptedPassword.append(String.format("%02x", b));
      }
    } catch (GeneralSecurityException ex) {
      throw new RuntimeException("Error while creating auth signature for request", ex);
    }

    return encryptedPassword.toString();
  }

  String getKeyId() {
    return m_keyId;
  }
}

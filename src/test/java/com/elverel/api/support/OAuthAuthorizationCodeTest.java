/*
 * Checks that an authorization code encrypted with a key decrypts back to the same fields. This
 * includes a redirect URI whose query holds two parameters joined by "&", and a device name that
 * contains a space.
 */
package com.elverel.api.support;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class OAuthAuthorizationCodeTest {

    /** A code issued for a redirect URI with a query string of two parameters is read back whole. */
    @Test
    void aRedirectUriWithSeveralQueryParametersSurvivesTheCode() throws Exception {
        // One 32-byte AES key spec is used both to encrypt and to decrypt.
        final SecretKey key = new SecretKeySpec(new byte[32], "AES");
        final String redirectUri = "https://client.example/callback?app=desktop&lang=en";
        final String code = OAuthAuthorizationCode
                .newInstance("client", redirectUri, "session", "challenge", "S256", "device", "My laptop", "site")
                .encrypt(key);

        // The same key object reads the code back.
        final OAuthAuthorizationCode decrypted = OAuthAuthorizationCode.decrypt(code, key);

        // The URI is compared whole, including both query parameters and the "&" between them.
        assertEquals(redirectUri, decrypted.getRedirectUri());
        assertEquals("My laptop", decrypted.getDeviceName());
        assertEquals("session", decrypted.getSessionId());
    }
}

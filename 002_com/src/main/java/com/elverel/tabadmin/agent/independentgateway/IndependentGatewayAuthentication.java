/*
 * Builds the value of the X-TSIG-HK-HASH header for gateway requests from a fresh 20-character
 * alphanumeric nonce, the current epoch time in milliseconds, and a SHA-256 hex digest that binds
 * both to the shared secret. The companion calls generateAuthHeader once per request, so each
 * request carries its own nonce and timestamp.
 */
package com.elverel.tabadmin.agent.independentgateway;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.apache.commons.text.CharacterPredicates;
import org.apache.commons.text.RandomStringGenerator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds the authentication header value ("timestamp nonce sha256(nonce.timestamp.secret)")
 * sent with requests to an Independent Gateway.
 */
@Component
public final class IndependentGatewayAuthentication {
    public static final String AUTH_HEADER_NAME = "X-TSIG-HK-HASH";
    private static final int NONCE_LENGTH = 20;

    private final RandomStringGenerator m_randomStringGenerator;

    @Autowired
    public IndependentGatewayAuthentication() {
        final SecureRandom secureRandom = new SecureRandom();
        // ASCII_ALPHA_NUMERALS limits the nonce to a-z, A-Z and 0-9, so it passes through the
        // US_ASCII hashing below unchanged.
        m_randomStringGenerator = new RandomStringGenerator.Builder().usingRandom(secureRandom::nextInt)
                .filteredBy(CharacterPredicates.ASCII_ALPHA_NUMERALS).build();
    }

    public String generateAuthHeader(final String authSecret) {
        final String nonce = m_randomStringGenerator.generate(NONCE_LENGTH);
        final String timestamp = Long.toString(System.currentTimeMillis());

        // The hash input orders nonce, timestamp and secret joined by dots, while the header below
        // puts the timestamp first, so the receiver must rebuild this exact dotted string; a null
        // secret is formatted as the text null.
        final String hashStr = String.format("%s.%s.%s", nonce, timestamp, authSecret);
        final String hash = Hashing.sha256().hashString(hashStr, StandardCharsets.US_ASCII).toString();

        // Result shape: the epoch milliseconds, a space, the 20-character nonce, a space, then 64
        // lowercase hex digits.
        return String.format("%s %s %s", timestamp, nonce, hash);
    }
}

/*
 * Checks that the request-token service returns a stored secret only for the matching provider and
 * token, and returns null once the token is marked used or its lifetime has run out. The service
 * reads time from a clock the test moves by hand, so expiry is reached without waiting.
 */
package com.elverel.domain.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;

import org.junit.jupiter.api.Test;

class OAuthRequestTokenServiceTest {

    private static final String QB = "webdata-direct:intuit-quickbooks";

    /** A clock the test moves on. */
    private static final class MovableClock extends Clock {
        /**
         * instant() returns this field, so time changes only when the test assigns it.
         */
        private Instant m_now = Instant.parse("2026-01-01T00:00:00Z");

        @Override
        public ZoneId getZone() {
            return ZoneOffset.UTC;
        }

        @Override
        public Clock withZone(ZoneId zone) {
            // The zone is fixed at UTC, so a clock in another zone is never needed.
            return this;
        }

        @Override
        public Instant instant() {
            return m_now;
        }
    }

    @Test
    void aUsedOrExpiredTokenGivesNoSecret() {
        MovableClock clock = new MovableClock();
        OAuthRequestTokenService service = new OAuthRequestTokenService(clock);
        service.addOAuthRequestToken(QB, "", "used", "secret");
        // Added with a null second argument; the later lookups pass an empty string and still find
        // it, so the two are treated alike.
        service.addOAuthRequestToken(QB, null, "expiring", "secret2");
        assertEquals("secret", service.getRequestTokenSecret(QB, "", "used"));
        // The same token under another provider is not found, so lookups are keyed by provider as
        // well as token.
        assertNull(service.getRequestTokenSecret("other", "", "used"));

        service.markOAuthRequestTokenAsUsed(QB, "", "used");
        assertNull(service.getRequestTokenSecret(QB, "", "used"));

        assertEquals("secret2", service.getRequestTokenSecret(QB, "", "expiring"));
        // Moving the clock by exactly the lifetime is enough to expire the token, so a token is
        // refused at the moment its lifetime ends, not only after it.
        clock.m_now = clock.m_now.plus(OAuthRequestTokenService.TOKEN_LIFETIME);
        assertNull(service.getRequestTokenSecret(QB, "", "expiring"));
    }
}

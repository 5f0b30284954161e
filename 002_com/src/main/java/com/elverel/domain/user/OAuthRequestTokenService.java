package com.elverel.domain.user;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps the request tokens of OAuth 1.0a sign-ins in memory, keyed by connection class, subclass
 * and token, until the provider calls back and the token is exchanged.
 *
 * <p>The schema has no table for request tokens, so they live in this server process only: a
 * callback served by another node, or after a restart, finds no secret and the sign-in has to be
 * started again. A request token lives at most {@link #TOKEN_LIFETIME} (providers expire them
 * sooner), a used token is never handed out again, and at most {@link #MAX_TOKENS} are kept.
 */
@Service
public class OAuthRequestTokenService implements IOAuthRequestTokenService {

    /** How long a stored request token may still be exchanged. */
    static final Duration TOKEN_LIFETIME = Duration.ofHours(1);

    /** The most request tokens kept at once; the oldest are dropped beyond it. */
    static final int MAX_TOKENS = 10_000;

    private final Map<Key, Entry> m_tokens = new ConcurrentHashMap<>();
    private final Clock m_clock;

    @Autowired
    public OAuthRequestTokenService() {
        this(Clock.systemUTC());
    }

    OAuthRequestTokenService(Clock clock) {
        m_clock = clock;
    }

    @Override
    public void addOAuthRequestToken(String connectionClass, String connectionSubclass, String requestToken,
                                     String requestTokenSecret) {
        if (requestToken == null || requestToken.isEmpty()) {
            throw new IllegalArgumentException("requestToken must not be empty");
        }
        if (requestTokenSecret == null) {
            throw new IllegalArgumentException("requestTokenSecret must not be null");
        }
        Instant now = m_clock.instant();
        purgeExpired(now);
        if (m_tokens.size() >= MAX_TOKENS) {
            dropOldest();
        }
        m_tokens.put(new Key(connectionClass, connectionSubclass, requestToken),
                new Entry(requestTokenSecret, now.plus(TOKEN_LIFETIME)));
    }

    @Override
    public void markOAuthRequestTokenAsUsed(String connectionClass, String connectionSubclass, String requestToken) {
        Entry entry = m_tokens.get(new Key(connectionClass, connectionSubclass, requestToken));
        if (entry != null) {
            entry.m_used = true;
        }
    }

    @Override
    public String getRequestTokenSecret(String connectionClass, String connectionSubclass, String requestToken) {
        if (requestToken == null) {
            return null;
        }
        Key key = new Key(connectionClass, connectionSubclass, requestToken);
        Entry entry = m_tokens.get(key);
        if (entry == null) {
            return null;
        }
        if (!m_clock.instant().isBefore(entry.m_expiresAt)) {
            m_tokens.remove(key, entry);
            return null;
        }
        return entry.m_used ? null : entry.m_secret;
    }

    private void purgeExpired(Instant now) {
        m_tokens.values().removeIf(entry -> !now.isBefore(entry.m_expiresAt));
    }

    private void dropOldest() {
        Key oldest = null;
        Instant oldestExpiry = null;
        for (Iterator<Map.Entry<Key, Entry>> it = m_tokens.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Key, Entry> e = it.next();
            if (oldestExpiry == null || e.getValue().m_expiresAt.isBefore(oldestExpiry)) {
                oldest = e.getKey();
                oldestExpiry = e.getValue().m_expiresAt;
            }
        }
        if (oldest != null) {
            m_tokens.remove(oldest);
        }
    }

    /** A null connection class or subclass is the same as an empty one. */
    private static final class Key {
        private final String m_connectionClass;
        private final String m_connectionSubclass;
        private final String m_requestToken;

        Key(String connectionClass, String connectionSubclass, String requestToken) {
            m_connectionClass = connectionClass == null ? "" : connectionClass;
            m_connectionSubclass = connectionSubclass == null ? "" : connectionSubclass;
            m_requestToken = requestToken;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Key)) {
                return false;
            }
            Key other = (Key) o;
            return m_connectionClass.equals(other.m_connectionClass)
                    && m_connectionSubclass.equals(other.m_connectionSubclass)
                    && Objects.equals(m_requestToken, other.m_requestToken);
        }

        @Override
        public int hashCode() {
            return Objects.hash(m_connectionClass, m_connectionSubclass, m_requestToken);
        }
    }

    private static final class Entry {
        private final String m_secret;
        private final Instant m_expiresAt;
        private volatile boolean m_used;

        Entry(String secret, Instant expiresAt) {
            m_secret = secret;
            m_expiresAt = expiresAt;
        }
    }
}

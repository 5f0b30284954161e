package com.vallalor.zeus.impl;

import com.vallalor.zeus.Zeus;

import java.time.Duration;
import java.util.Objects;

/**
 * Builds a {@link Zeus} client for the service at the given base URL, authenticating with HTTP
 * basic authentication. Site look-ups are cached for five minutes unless {@link #noCaching()}.
 */
public class ZeusBuilder {
    private static final Duration DEFAULT_CACHE_TIME = Duration.ofMinutes(5);

    private final String m_endpoint;
    private final String m_user;
    private final String m_password;
    private Duration m_cacheTime = DEFAULT_CACHE_TIME;

    public ZeusBuilder(String endpoint, String user, String password) {
        m_endpoint = Objects.requireNonNull(endpoint, "endpoint");
        m_user = Objects.requireNonNull(user, "user");
        m_password = Objects.requireNonNull(password, "password");
    }

    public ZeusBuilder noCaching() {
        m_cacheTime = Duration.ZERO;
        return this;
    }

    public Zeus build() {
        return new RestZeus(m_endpoint, m_user, m_password, m_cacheTime);
    }
}

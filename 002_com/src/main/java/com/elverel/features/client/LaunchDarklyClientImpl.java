package com.elverel.features.client;

import java.util.Map;

/**
 * Wraps the launch darkly client and separates the creation of the context that represents a user from
 * the creation of the context that represents a site, which is built the same way but with an empty userLuid.
 */
class LaunchDarklyClientImpl implements ILaunchDarklyClient {
    /**
     * An empty user LUID marks a site-wide context. Its LD key becomes ":" plus the site LUID, and
     * every site-level caller for that site shares it.
     */
    private static final String ANY_USER_CONTEXT = "";
    private String m_pod;
    private Map<String, String> m_customParameters;
    private final LDClientWrapper m_ldClient;

    public LaunchDarklyClientImpl(LDClientWrapper ldClient, String pod, Map<String, String> customParameters) {
        m_ldClient = ldClient;
        m_pod = pod;
        m_customParameters = customParameters;
    }

    @Override
    public LaunchDarklyContext getUserContext(String userLuid, String siteLuid) {
        // Each call builds a new context and a new LDUser; nothing is cached here.
        return new LaunchDarklyContext(m_ldClient, userLuid, siteLuid, m_pod, m_customParameters);
    }

    @Override
    public LaunchDarklyContext getSiteContext(String siteLuid) {
        return new LaunchDarklyContext(m_ldClient, ANY_USER_CONTEXT, siteLuid, m_pod, m_customParameters);
    }
}

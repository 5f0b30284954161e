/*
 * Carries the outcome of deciding how a data source may be refreshed: one suggested option and two
 * flags for whether online sync and server refresh are supported. equals, hashCode and toString
 * all use these three fields, so it behaves as a value object.
 */
package com.elverel.domain.content;

import java.util.Objects;

/**
 * How a data source can be refreshed, and which way is suggested.
 */
public class RefreshOptions {

    /**
     * Each option carries an explicit integer read through getIntValue, which does not change if
     * the constants are reordered, unlike ordinal().
     */
    public enum SuggestedOption {
        NOT_SUPPORTED(0),
        SERVER(1),
        ONLINE_SYNC(2),
        LIVE_CONNECTION(3),
        FEATURE_DISABLED(4);

        private final int m_intValue;

        SuggestedOption(int intValue) {
            m_intValue = intValue;
        }

        public int getIntValue() {
            return m_intValue;
        }
    }

    private final SuggestedOption m_suggestion;
    private final boolean m_onlineSyncSupported;
    private final boolean m_serverRefreshSupported;

    public RefreshOptions(SuggestedOption suggestion, boolean onlineSyncSupported, boolean serverRefreshSupported) {
        m_suggestion = suggestion;
        m_onlineSyncSupported = onlineSyncSupported;
        m_serverRefreshSupported = serverRefreshSupported;
    }

    public SuggestedOption getSuggestion() {
        return m_suggestion;
    }

    public boolean isOnlineSyncSupported() {
        return m_onlineSyncSupported;
    }

    public boolean isServerRefreshSupported() {
        return m_serverRefreshSupported;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RefreshOptions)) {
            return false;
        }
        RefreshOptions other = (RefreshOptions) o;
        // Enum constants compare exactly by identity; a null suggestion only equals another null.
        return m_suggestion == other.m_suggestion
                && m_onlineSyncSupported == other.m_onlineSyncSupported
                && m_serverRefreshSupported == other.m_serverRefreshSupported;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_suggestion, m_onlineSyncSupported, m_serverRefreshSupported);
    }

    @Override
    public String toString() {
        // Example output: RefreshOptions{suggestion=SERVER, onlineSyncSupported=false,
        // serverRefreshSupported=true}.
        return "RefreshOptions{suggestion=" + m_suggestion + ", onlineSyncSupported=" + m_onlineSyncSupported
                + ", serverRefreshSupported=" + m_serverRefreshSupported + "}";
    }
}

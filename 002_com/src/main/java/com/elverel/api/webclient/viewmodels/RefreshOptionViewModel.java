/*
 * Wraps RefreshOptions for the web client, turning its suggestion into an int code and its refresh
 * and sync support into booleans. Equality, hash code and string form all come from the wrapped
 * options, so two view models over equal options compare equal and hash alike.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.RefreshOptions;

import java.util.Objects;

@SuppressWarnings("unused")
public final class RefreshOptionViewModel {

    // ***********************************
    // member data
    // ***********************************
    private final RefreshOptions m_refreshOptionData;

    // ***********************************
    // constructor
    // ***********************************
    public RefreshOptionViewModel( RefreshOptions refreshOptionData ) {
        m_refreshOptionData = refreshOptionData;
    }

    public int getSuggestion() {
        return m_refreshOptionData.getSuggestion().getIntValue();
    }

    public boolean isServerRefreshSupported() {
        return m_refreshOptionData.isServerRefreshSupported();
    }

    /**
     * Returns the same value as isServerRefreshSupported, so the two names always give one answer.
     */
    public boolean isReachable() {
        return isServerRefreshSupported();
    }

    /**
     * Reads the wrapped online sync flag and exposes it under the data sync name.
     */
    public boolean isDataSyncSupported() {
        return m_refreshOptionData.isOnlineSyncSupported();
    }

    @Override
    public boolean equals(final Object o) {
        // The instanceof test also rejects null, so equals(null) returns false without a separate
        // check.
        if (!(o instanceof RefreshOptionViewModel)) {
            return false;
        }

        final RefreshOptionViewModel other = (RefreshOptionViewModel) o;
        return Objects.equals(m_refreshOptionData, other.m_refreshOptionData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_refreshOptionData);
    }

    @Override
    public String toString() {
        return m_refreshOptionData.toString();
    }
}

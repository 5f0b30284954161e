package com.elverel.domain.keychain;

import com.elverel.keychain.Keychain;

import java.util.Date;

// we use this immutable class here to essentially attach a "last updated" date to the object we actually care about
// which is a copy of a Keychain object.
class KeychainCacheEntry {
    private final Keychain m_keychain;
    private final Date m_updatedTimeWhenCached;
    public KeychainCacheEntry(Keychain keychain, Date updatedTime) {
        this.m_keychain = keychain;
        this.m_updatedTimeWhenCached = updatedTime;
    }

    public Keychain getKeychainCopy() {
        return new Keychain(m_keychain); // we again copy the keychain here so it can be safely immutable

    }

    /**
     * An entry is stale only when the store reports a strictly newer time. A null store time keeps
     * the entry, while a null cached time with a non-null store time drops it.
     */
    public boolean isStale(Date updatedTime) {
        if (updatedTime == null) {
            return false;
        }
        if (m_updatedTimeWhenCached == null) {
            return true;
        }
        return this.m_updatedTimeWhenCached.before(updatedTime);
    }
}

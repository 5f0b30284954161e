/*
 * Wraps a persisted keychain entry row, reading fields straight from the entity, plus an optional
 * keychain username supplied after construction.
 */
package com.elverel.domain.keychain;

import com.elverel.domain.keychain.entity.KeychainEntryEntity;

import org.apache.commons.lang3.StringUtils;

/*
 * Represents an entry stored within a keychain.
 */
public class KeychainEntry implements IKeychainEntry {

    /**
     * Backing row; every getter except getKeychainUsername reads directly from it.
     */
    private final KeychainEntryEntity m_entity;

    /**
     * Optional override set via setKeychainUsername; while null or empty, getKeychainUsername
     * falls back to the entity's entry username.
     */
    private String m_keychainUsername;

    public KeychainEntry(KeychainEntryEntity entity) {
        this.m_entity = entity;
    }

    @Override
    public int getId() {
        return m_entity.getId();
    }

    @Override
    public String getUsername() {
        return m_entity.getEntryUsername();
    }

    @Override
    public String getDbClass() {
        return m_entity.getEntryDbClass();
    }

    @Override
    public String getDbSubClass() {
        return m_entity.getEntryDbSubClass();
    }

    /*
     * Note: This method returns the keychain_username, if one is stored for the row,
     * or otherwise the actual entry username.
     */
    @Override
    public String getKeychainUsername() {
        return StringUtils.isNotEmpty(m_keychainUsername) ? m_keychainUsername : getUsername();
    }

    public void setKeychainUsername(String keychainUsername) {
        this.m_keychainUsername = keychainUsername;
    }

    @Override
    public String getInstanceUrl() {
        return m_entity.getEntryInstanceUrl();
    }

    @Override
    public String getRole() {
        return m_entity.getEntryRole();
    }
}

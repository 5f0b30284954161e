/*
 * Exposes a ManagedKeychainEntity through IManagedKeychain, forwarding the id, site id and
 * encrypted keychain-and-asset key straight to the entity without caching or transforming them.
 */
package com.elverel.domain.keychain;

import com.elverel.domain.keychain.entity.ManagedKeychainEntity;
import com.elverel.domain.user.auth.EncryptedAttribute;

/**
 * @see IManagedKeychain
 */
class ManagedKeychain implements IManagedKeychain {

    /**
     * Set once in the constructor. Every getter delegates to it on each call instead of copying
     * values at construction.
     */
    private final ManagedKeychainEntity m_entity;

    public ManagedKeychain(com.elverel.domain.keychain.entity.ManagedKeychainEntity entity) {
        m_entity = entity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getId() {
        return m_entity.getId();
    }

    public EncryptedAttribute getKeychainAndAssetKey() {
        return m_entity.getKeychainAndAssetKey();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getSiteId() {
        return m_entity.getSiteId();
    }
}

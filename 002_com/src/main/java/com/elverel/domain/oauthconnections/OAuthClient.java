/*
 * Read-only view of a stored OAuth client. Each getter delegates straight to the wrapped entity,
 * so it returns the entity's current value. The service wraps entities from its DAO lookups in
 * this class, and the client secret stays in its encrypted attribute form.
 */
package com.elverel.domain.oauthconnections;

import com.elverel.domain.oauthconnections.entity.OAuthClientEntity;
import com.elverel.domain.user.auth.EncryptedAttribute;

public class OAuthClient implements IOAuthClient {
    private final OAuthClientEntity m_entity;

    public OAuthClient(OAuthClientEntity entity) {
        m_entity = entity;
    }

    @Override
    public int getId() {
        return m_entity.getId();
    }

    @Override
    public String getDbClass() {
        return m_entity.getDbClass();
    }

    @Override
    public String getInstanceUrl() {
        return m_entity.getInstanceUrl();
    }

    @Override
    public String getClientId() {
        return m_entity.getClientId();
    }

    @Override
    public String getRedirectUri() {
        return m_entity.getRedirectUri();
    }

    @Override
    public EncryptedAttribute getClientSecretAndAssetKey() {
        return m_entity.getClientSecretAndAssetKey();
    }
}

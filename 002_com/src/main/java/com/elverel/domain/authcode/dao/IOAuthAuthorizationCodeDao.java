package com.elverel.domain.authcode.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.authcode.entity.OAuthAuthorizationCode;

import java.util.UUID;

/**
 * Data access object for {@link OAuthAuthorizationCode}s.
 */
public interface IOAuthAuthorizationCodeDao extends IBaseDao<OAuthAuthorizationCode> {
    /**
     * Determine if record exists given the authCodeUUID
     *
     * @param authCodeUUID Authorization Code associated with auth codes table record
     * @return True if record exists, False otherwise
     */
    boolean exists(final UUID authCodeUUID);

    /**
     * Saves an OAuthAuthorizationCode.
     *
     * @param authCode the auth code to save
     */
    @Override
    void persist(final OAuthAuthorizationCode authCode);

    /**
     * Delete all of the stale oauth authorization codes.
     */
    int cleanup();
}

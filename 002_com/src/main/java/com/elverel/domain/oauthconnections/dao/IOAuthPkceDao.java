package com.elverel.domain.oauthconnections.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.oauthconnections.entity.OAuthPkceEntity;

/**
 * Every query takes site and user ids, so an entry can be reached only under the site and user it
 * was stored with.
 */
public interface IOAuthPkceDao extends IBaseDao<OAuthPkceEntity> {

    OAuthPkceEntity findByDbClassAndLuid(int siteId, int userId, String dbClass, String luid);

    OAuthPkceEntity findByLuid(int siteId, int userId, String luid);

    /**
     * Deletes a code verifier for the given site, user, and luid.
     *
     * @param siteId the siteId
     * @param userId the userId
     * @param luid the luid associated with the code verifier entry
     */
    int deleteByLuid(int siteId, int userId, String luid);

    int cleanup();
}

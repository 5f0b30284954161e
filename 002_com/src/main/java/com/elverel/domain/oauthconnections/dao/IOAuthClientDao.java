package com.elverel.domain.oauthconnections.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.oauthconnections.entity.OAuthClientEntity;

import java.util.List;

/**
 * Every lookup and removal is scoped by site id. Within a site, a client is identified by db class
 * and luid together, and the luid is passed as a string.
 */
public interface IOAuthClientDao extends IBaseDao<OAuthClientEntity> {

    /**
     * Returns an OAuth client by DB class and LUID
     * @param siteId site ID
     * @param dbClass database class identifier
     * @param luid uuid
     */
    public OAuthClientEntity get(Integer siteId, String dbClass, String luid);

    /**
     * Returns all OAuth clients associated with a database class.
     * @param siteId site ID
     * @param dbClass database class identifier
     */
    public List<OAuthClientEntity> getByDbClass(Integer siteId, String dbClass);

    /**
     * Returns all OAuth clients associated with a site.
     * @param siteId site ID
     */
    public List<OAuthClientEntity> getBySite(Integer siteId);

    /**
     * Remove all OAuth clients for site.
     * @param siteId site ID
     */
    public void removeBySite(Integer siteId);
}

package com.elverel.domain.online.customization.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.online.customization.SiteLogo;
import com.elverel.domain.site.LogoType;

import java.util.List;

/**
 * Interface of SiteLogo repository for retrieving SiteLogo entities.
 */
public interface ISiteLogoDao extends IBaseDao<SiteLogo> {

    /**
     * Fetches the most recent logo using siteId and logo type
     *
     * @param siteId
     *            ID of the Site the logo associates with
     * @param logoType
     *            Type of the logo (ex: Primary or Secondary)
     * @return site logo for given site if found, else null
     */
    public SiteLogo findBySiteIdAndType(int siteId, LogoType logoType);

    /**
     * Fetches all logos that belong to a site
     *
     * @param siteId
     *            ID of the Site the logo associates with
     * @return list of site logos for given site
     */
    public List<SiteLogo> findAllBySiteId(int siteId);

    /**
     * Fetches all logos of the given type that belong to a site
     *
     * @param siteId
     *            ID of the Site the logo associates with
     * @param logoType
     *            Type of the logo (ex: Primary or Secondary)
     * @return list of site logos of the given type for given site
     */
    public List<SiteLogo> findAllBySiteIdAndType(int siteId, LogoType logoType);

    /*
     * Removes a Site Logo from the repository
     *
     * @param logo - the logo to remove
     */
    public void remove(SiteLogo logo);
}

/*
 * Declares lookup and delete of caching policy rows by workbook and site id, on top of the base
 * DAO.
 */
package com.elverel.data.caching.policies.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.data.caching.policies.entity.CachingPoliciesEntity;

public interface ICachingPoliciesDao extends IBaseDao<CachingPoliciesEntity> {
    CachingPoliciesEntity findByWorkbookIdAndSiteId(int workbookId, int siteId);

    int deleteByWorkbookIdAndSiteId(int workbookId, int siteId);
}

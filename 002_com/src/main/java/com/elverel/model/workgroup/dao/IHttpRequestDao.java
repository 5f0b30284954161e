package com.elverel.model.workgroup.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.model.workgroup.HttpRequest;

import java.util.Date;
import java.util.List;

public interface IHttpRequestDao extends IBaseDao<HttpRequest>
{

    /**
     * Returns a raw List, so callers must know the element type the implementation produces.
     */
    public abstract List computeMaterializedViewsBenefits(Integer siteID, Long startUserId, Long endUserId, Date startTime, Integer topN);

    public abstract List<Object[]> computeMaterializedViewsBenefitsForViews(Long sourceSiteId, Long siteId, List<Integer> viewIDs, Date createAt);

}

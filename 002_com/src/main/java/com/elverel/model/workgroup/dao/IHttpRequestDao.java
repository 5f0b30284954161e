/*
 * Extends the HttpRequest data-access contract with two queries: an untyped List scoped to a site
 * and capped by maxResults, and Object[] rows for given view ids.
 */
package com.elverel.model.workgroup.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.model.workgroup.HttpRequest;

import java.util.Date;
import java.util.List;

public interface IHttpRequestDao extends IBaseDao<HttpRequest>
{

    public abstract List computeMaterializedViewsBenefits(Integer siteId, Long floor, Long ceiling, Date earliestCreatedAt, Integer maxResults);

    public abstract List<Object[]> computeMaterializedViewsBenefitsForViews(Long floor, Long ceiling, List<Integer> viewIds, Date earliestCreatedAt);

}

/*
 * Contract for storing HTTP request records and for querying materialized-view benefit rows,
 * either per site with a result limit or for a list of view ids.
 */
package com.elverel.model.workgroup.service;

import com.elverel.model.workgroup.HttpRequest;

import java.util.Date;
import java.util.List;

public interface IHttpRequestService
{
    void saveHttpRequest(HttpRequest httpRequest);
    List<Object[]> computeMaterializedViewsBenefits(Integer siteId, Long floor, Long ceiling, Date earliestCreatedAt, Integer maxResults);
    List<Object[]> computeMaterializedViewsBenefitsForViews(Long floor, Long ceiling, List<Integer> viewIds, Date earliestCreatedAt);
}

/*
 * Spring service that wraps the HTTP-request DAO in transactions: one write that stores a request
 * record, and two read-only queries whose Object[] rows come back from the DAO unchanged.
 */
package com.elverel.model.workgroup.service;

import com.elverel.model.workgroup.HttpRequest;
import com.elverel.model.workgroup.dao.IHttpRequestDao;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HttpRequestServiceImpl implements IHttpRequestService
{
    /**
     * Joins the caller's transaction or opens a new one, and any exception, checked ones included,
     * rolls the write back.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveHttpRequest(HttpRequest httpRequest)
    {
        m_httpRequestDao.persist(httpRequest);
    }

    /**
     * Runs read-only, and noRollbackFor means an exception thrown here does not mark an enclosing
     * transaction for rollback.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Object[]> computeMaterializedViewsBenefits(Integer siteId, Long floor, Long ceiling,
        Date earliestCreatedAt, Integer maxResults)
    {
        return m_httpRequestDao.computeMaterializedViewsBenefits(siteId, floor, ceiling, earliestCreatedAt, maxResults);
    }

    /**
     * Has the same transaction settings as the site query, but is limited to the given view ids
     * with no site or result cap.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Object[]> computeMaterializedViewsBenefitsForViews(Long floor, Long ceiling, List<Integer> viewIds, Date earliestCreatedAt)
    {
        return m_httpRequestDao.computeMaterializedViewsBenefitsForViews(floor, ceiling, viewIds, earliestCreatedAt);
    }

    @Autowired
    IHttpRequestDao m_httpRequestDao;
}

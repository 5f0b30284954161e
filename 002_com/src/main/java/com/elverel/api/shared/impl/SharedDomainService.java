/*
 * Lists the caller's domains and edits one domain's name and shortname, then queues a background
 * job that rebuilds the search indexes. The three services are injected once through the
 * constructor and shared by both methods.
 */
package com.elverel.api.shared.impl;

import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.asyncjobs.IAsyncWorker;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IDomain;
import com.elverel.domain.user.IDomainService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Contains service methods for listing and editing domains.
 */
@Component
public class SharedDomainService {
    private final Logger m_logger = LoggerFactory.getLogger(CommonAppService.class);
    private IAsyncJobService m_asyncJobService;
    private IDomainService m_domainService;
    private ISearchService m_searchService;

    @Autowired
    SharedDomainService(IAsyncJobService asyncJobService, IDomainService domainService, ISearchService searchService) {
        m_asyncJobService = asyncJobService;
        m_domainService = domainService;
        m_searchService = searchService;
    }

    public List<IDomain> listDomains(IAuthenticatedUser user) {
        // Passes 0 and Integer.MAX_VALUE as the range arguments, so one call returns the whole
        // list rather than a single page.
        return m_domainService.getDomains(user, 0, Integer.MAX_VALUE);
    }

    public IDomain editDomain(final IAuthenticatedUser user, int domainId, String domainName, String domainShortname) {
        // The update runs synchronously first, so the index rebuild below is only queued after it
        // returns without throwing.
        IDomain domain = m_domainService.updateDomainById(user, domainId, domainName, domainShortname);

        try {
            // The job service runs this worker later. It captures the same final user, so the
            // rebuild runs for that user.
            m_asyncJobService.start(user, new IAsyncWorker() {
                @Override
                public void execute(IJobProgressHandler jobProgress) {
                    m_searchService.rebuildIndexes(user, jobProgress);
                }

                @Override
                public IAsyncJob.Type getType() {
                    return IAsyncJob.Type.REBUILD_SEARCH_INDEX;
                }
            });
        } catch (IllegalStateException e) {
            // An IllegalStateException from starting the job is logged and swallowed, so the
            // edited domain is still returned.
            m_logger.info(e.getMessage());
        }

        return domain;
    }
}

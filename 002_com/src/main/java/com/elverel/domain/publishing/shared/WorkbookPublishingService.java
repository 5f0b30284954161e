/*
 * Exposes workbook publishing as a Spring service by wrapping the injected PublishWorkbookAction
 * in a PublishWorkbookWorkflow it builds once at construction. publishWorkbook passes its
 * arguments straight to that workflow and lets any exception propagate to the caller.
 */
package com.elverel.domain.publishing.shared;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.publishing.workbook.PublishWorkbookAction;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.publishing.workbook.PublishWorkbookWorkflow;
import com.elverel.domain.user.IAuthenticatedUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkbookPublishingService {

    protected Logger m_logger = LoggerFactory.getLogger(WorkbookPublishingService.class);

    private final PublishWorkbookWorkflow m_publishWorkbookWorkflow;

    @Autowired
    public WorkbookPublishingService(PublishWorkbookAction publishWorkbookAction){
        // The workflow is created here rather than injected, so one workflow instance is tied to
        // this service for its lifetime.
        m_publishWorkbookWorkflow = new PublishWorkbookWorkflow(publishWorkbookAction);
    }

    public int publishWorkbook(IAuthenticatedUser targetUser,
                               IMetric parentMetric,
                               PublishWorkbookParams publishWorkbookParams) throws Exception {
        return m_publishWorkbookWorkflow.publishWorkbook(targetUser, parentMetric, publishWorkbookParams);
    }

}

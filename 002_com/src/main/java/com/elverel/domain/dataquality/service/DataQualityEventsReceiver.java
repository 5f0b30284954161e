/*
 * Receives extract refresh, flow run and content deletion events on behalf of a service process
 * user and forwards them to trigger execution or to cleanup. Each entry point first calls
 * verifyServiceProcessUser, then runs its work inside makeSingleSiteQuery, scoped to that user's
 * site id. Refresh and flow events share onTriggerEvent, which takes the trigger type, the content
 * type and a success flag. Deletion removes the content item's indicators and then its triggers.
 */
package com.elverel.domain.dataquality.service;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.dataquality.IDataQualityEventsReceiver;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.dataquality.IDataQualityTrigger.DataQualityTriggerType;
import com.elverel.domain.dataquality.IDataQualityTriggerService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collections;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Entry points of the Data Management Events service.
 */
@Service
public class DataQualityEventsReceiver implements IDataQualityEventsReceiver {
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    /**
     * Runs the triggers for refresh and flow events; deletion does not use it.
     */
    private final DataQualityTriggerExecutor m_dataQualityTriggerExecutor;
    private final IDataQualityService m_dataQualityService;
    private final IDataQualityTriggerService m_dataQualityTriggerService;

    @Autowired
    public DataQualityEventsReceiver(ISingleSiteQueryHandler singleSiteQueryHandler,
                                     DataQualityTriggerExecutor dataQualityTriggerExecutor,
                                     IDataQualityService dataQualityService,
                                     IDataQualityTriggerService dataQualityTriggerService) {
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_dataQualityTriggerExecutor = dataQualityTriggerExecutor;
        m_dataQualityService = dataQualityService;
        m_dataQualityTriggerService = dataQualityTriggerService;
    }

    /**
     * Extract refresh events pass the caller's content type through, while flow events always use
     * ContentType.FLOW.
     */
    public void onExtractRefreshSuccess(IAuthenticatedUser serviceProcessUser, ContentType contentType, int contentId) {
        onTriggerEvent(serviceProcessUser, DataQualityTriggerType.EXTRACT_REFRESH, contentType, contentId, true);
    }

    /**
     * Same path as a successful refresh; only successEvent is false.
     */
    public void onExtractRefreshFailure(IAuthenticatedUser serviceProcessUser, ContentType contentType, int contentId) {
        onTriggerEvent(serviceProcessUser, DataQualityTriggerType.EXTRACT_REFRESH, contentType, contentId, false);
    }

    @Override
    public void onFlowRunSuccess(IAuthenticatedUser serviceProcessUser, int flowId) {
        // Flow events carry only the flow id, so the content type is fixed to FLOW.
        onTriggerEvent(serviceProcessUser, DataQualityTriggerType.FLOW_RUN, ContentType.FLOW, flowId, true);
    }

    @Override
    public void onFlowRunFailure(IAuthenticatedUser serviceProcessUser, int flowId) {
        onTriggerEvent(serviceProcessUser, DataQualityTriggerType.FLOW_RUN, ContentType.FLOW, flowId, false);
    }

    @Override
    public void onContentItemDeleted(IAuthenticatedUser serviceProcessUser, ContentType contentType, int contentId) {
        // Verification comes before any site query, so a non-service caller causes no deletion at
        // all.
        DataQualityActionsPermissionsHelper.verifyServiceProcessUser(serviceProcessUser);

        // Both cleanups are scoped to the service user's site and run as two separate site
        // queries, indicators first. If the indicator deletion throws, the trigger removal does
        // not run.
        final int siteId = serviceProcessUser.getSiteId();

        //  delete Data Quality Indicators for deleted content.
        m_singleSiteQueryHandler.makeSingleSiteQuery(siteId,
            () -> m_dataQualityService.deleteDataQualityIndicatorsForDeletedContents(
                serviceProcessUser, contentType, Set.of(contentId)));

        //  delete Data Quality Triggers for deleted content.
        m_singleSiteQueryHandler.makeSingleSiteQuery(siteId,
            () -> m_dataQualityTriggerService.removeDataQualityTriggers(
                serviceProcessUser, contentType, Collections.singleton(contentId)));
    }

    /**
     * Shared path for refresh and flow events: it verifies the caller, then executes matching
     * triggers inside a query scoped to the caller's site id.
     */
    private void onTriggerEvent(
            IAuthenticatedUser serviceProcessUser,
            DataQualityTriggerType triggerType,
            ContentType contentType,
            int contentId,
            boolean successEvent) {
        DataQualityActionsPermissionsHelper.verifyServiceProcessUser(serviceProcessUser);

        m_singleSiteQueryHandler.makeSingleSiteQuery(serviceProcessUser.getSiteId(),
                () -> m_dataQualityTriggerExecutor.executeTrigger(serviceProcessUser, triggerType, contentType, contentId, successEvent));
    }
}

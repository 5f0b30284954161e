/*
 * Reacts to workbook change events by removing a workbook's caching policy once the workbook no
 * longer needs one. It acts only when the caching policy feature is on, the event is an update or
 * republish, and a policy already exists for the workbook and site. The service then decides
 * whether the policy is still needed and performs the deletion on behalf of the event's user.
 */
package com.elverel.data.caching.policies.observers;

import com.elverel.data.caching.policies.ICachingPolicy;
import com.elverel.data.caching.policies.service.ICachingPoliciesService;
import com.elverel.domain.content.workbooks.metadata.IWorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookLifeCycleEventType;
import com.elverel.domain.content.workbooks.observers.IWorkbookChangesObserver;
import com.elverel.domain.user.IAuthenticatedUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class CachingPoliciesWorkbookObserver implements IWorkbookChangesObserver {
    private final ICachingPoliciesService m_cachingPoliciesService;
    private static final Logger S_LOGGER = LoggerFactory.getLogger(CachingPoliciesWorkbookObserver.class);

    public CachingPoliciesWorkbookObserver(ICachingPoliciesService cachingPoliciesService) {
        m_cachingPoliciesService = cachingPoliciesService;
    }

    @Override
    public void notify(IWorkbookChangeMetadata changeMetadata) {
        // With the feature off, no lookup or delete is made.
        if (!m_cachingPoliciesService.isFeatureOn()) {
            return;
        }

        WorkbookLifeCycleEventType workbookChangeType = changeMetadata.getChangeEventType();
        // Any other event type is ignored.
        if (workbookChangeType != WorkbookLifeCycleEventType.Update && workbookChangeType != WorkbookLifeCycleEventType.Republish) {
            return;
        }

        int siteId = changeMetadata.getSiteId();
        int workbookId = changeMetadata.getWorkbookId();

        // Workbooks without a policy stop here, so the need check runs only for those that have
        // one.
        ICachingPolicy existingCachingPolicyEntity = m_cachingPoliciesService.findCachingPolicy(workbookId, siteId);

        if (existingCachingPolicyEntity == null) {
            return;
        }

        IAuthenticatedUser authenticatedUser = changeMetadata.getAuthenticatedUser();
        // The need check and the delete take the event's user and the workbook id rather than the
        // site id.
        if (m_cachingPoliciesService.workbookDoesNotNeedCachingPolicy(authenticatedUser, workbookId)) {
            m_cachingPoliciesService.deleteCachingPoliciesByWorkbookIdAndSiteId(authenticatedUser, workbookId);

            S_LOGGER.info(String.format("tableau-caching-policies: delete the existing custom data freshness policy for "
                    + "workbookId=%d found since it got changed to use file-based-only datasources.", workbookId));
        }
    }
}

/*
 * Forwards caching-policy changes to the materialized view service, but only while the service's
 * adaptive data acceleration prototype flag is on.
 */
package com.elverel.domain.materializedviews.observers;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.data.caching.policies.observers.ICachingPolicyChangeMetadata;
import com.elverel.data.caching.policies.observers.ICachingPolicyChangesObserver;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@UseDelayedInstantiationProxy(justification = "Used service requires MaterializedViewService to be wired in")
public class MaterializedViewsCachingPolicyChangeObserver implements ICachingPolicyChangesObserver {

    private static Logger s_logger = LoggerFactory.getLogger(MaterializedViewsCachingPolicyChangeObserver.class);

    private final IMaterializedViewService m_materializedViewService;

    @Autowired
    public MaterializedViewsCachingPolicyChangeObserver(
            IMaterializedViewService materializedViewService) {
        m_materializedViewService = materializedViewService;
    }

    @Override
    public void notify(ICachingPolicyChangeMetadata metadata) {
        // With the flag off, every policy change is dropped before its action type is read.
        if (!m_materializedViewService.adaptiveDataAccelerationPrototype()) {
            return;
        }

        // Creation, update and deletion are handled identically: the service receives the acting
        // user and the changed object's id, with no indication of which action occurred. Any other
        // action type is ignored.
        switch (metadata.getActionType())
        {
            case CREATED:
            case UPDATED:
            case DELETED:
                m_materializedViewService.handleDataFreshnessPolicyChange(metadata.getActor(), metadata.getObjectId());
                break;
            default:
                break;
        }
    }
}

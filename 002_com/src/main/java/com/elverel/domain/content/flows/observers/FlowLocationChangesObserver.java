/*
 * Reacts to content moves by auditing the move and publishing an update event, but only when the
 * moved item is a flow. The component receives location-change metadata, skips every other content
 * type, loads the flow as the acting user, turns the old and new containers into project ids,
 * records the audit entry, then publishes a flow-updated notification for the user's site.
 */
package com.elverel.domain.content.flows.observers;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.flows.FlowEventParams;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.projects.metadata.IContentLocationChangeMetadata;
import com.elverel.domain.content.projects.observers.IContentLocationChangesObserver;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowLocationChangesObserver implements IContentLocationChangesObserver
{
    private final IFlowService m_flowService;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final IAuditService m_auditService;

    @Autowired
    public FlowLocationChangesObserver(
            final IFlowService flowService,
            final IVizportalNotificationService vizportalNotificationService,
            final IAuditService auditService)
    {
        m_flowService = flowService;
        m_vizportalNotificationService = vizportalNotificationService;
        m_auditService = auditService;
    }

    @Override
    public void notify(final IContentLocationChangeMetadata metadata)
    {
        // Observers are handed changes for every content type, so anything other than a flow
        // returns before any lookup, audit or publish happens.
        if (metadata.getContentParams().getContentType() != ContentType.FLOW)
        {
            return;
        }
        final IAuthenticatedUser authUser = metadata.getAuthenticatedUser();
        final IFlow flow = m_flowService.findById(authUser, metadata.getContentParams().getContentId());
        // A personal-space container has no project, so it is recorded as null; for example a move
        // from project 7 into personal space audits source 7 and destination null.
        final Integer srcProjectId =
                metadata.getOldContainer().isContainerPersonalSpace() ? null : metadata.getOldContainer().getNumericalContainerId();
        final Integer dstProjectId =
                metadata.getNewContainer().isContainerPersonalSpace() ? null : metadata.getNewContainer().getNumericalContainerId();
        m_auditService.auditMoveFlow(authUser.getUserId(), flow, srcProjectId, dstProjectId);

        // The event is published after the audit and always marks derived permissions as affected,
        // since a move changes the flow's container.
        m_vizportalNotificationService.publish(
                Topic.FLOW_UPDATED,
                FlowEventParams.builder()
                        .setFlowId(flow.getId())
                        .setSiteId(authUser.getSiteId())
                        .setAffectsDerivedPermissions(true)
                        .build()
                );
    }
}

/*
 * Reacts to content moves, but acts only on workbook moves. It reloads the workbook, sets its
 * updated time to the move time and writes a move audit record. It then informs the workbook
 * change observers and publishes a derived-permissions-changed message. Every step uses the user
 * carried by the move metadata, and the steps run in that fixed order inside notify.
 */
package com.elverel.domain.content.workbooks.observers;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.metadata.IContentLocationChangeMetadata;
import com.elverel.domain.content.projects.observers.IContentLocationChangesObserver;
import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.content.workbooks.WorkbookEventParams;
import com.elverel.domain.content.workbooks.metadata.IWorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookLifeCycleEventType;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.observers.IContentChangeMetadata;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class is responsible for notifying listeners when workbook location changes occur.
 *
 */
@Component
public class WorkbookLocationChangesObserver
   implements IContentLocationChangesObserver
{
   private final IWorkbookService m_workbookService;
   private final IVizportalNotificationService m_vizportalNotificationService;
   private final IAuditService m_auditService;
   private final WorkbookChangesObservationSupport m_workbookChangeObservers;
   private final IAuthorizationService m_authorizationService;
   private final ISiteService m_siteService;

   @Autowired
   public WorkbookLocationChangesObserver(IWorkbookService workbookService,
                                          IVizportalNotificationService vizportalNotificationService,
                                          IAuditService auditService,
                                          WorkbookChangesObservationSupport workbookChangeObservers,
                                          IAuthorizationService authorizationService,
                                          ISiteService siteService)
   {
      m_workbookService = workbookService;
      m_vizportalNotificationService = vizportalNotificationService;
      m_auditService = auditService;
      m_workbookChangeObservers = workbookChangeObservers;
      m_authorizationService = authorizationService;
      m_siteService = siteService;
   }

   /* (non-Javadoc)
    * @see com.elverel.domain.content.projects.observers.IContentLocationChangesObserver#notify(com.elverel.domain.content.projects.metadata.IContentLocationChangeMetadata)
    */
   @Override
   public void notify(IContentLocationChangeMetadata metadata)
   {
      // Location observers receive moves of every content type, so anything that is not a workbook
      // is ignored here.
      if (metadata.getContentParams().getContentType() == ContentType.WORKBOOK)
      {
         final IAuthenticatedUser authUser = metadata.getAuthenticatedUser();
         m_authorizationService.getAuthenticatedServiceProcessUser(metadata.getSiteId());

         // The workbook is loaded again by the moved content id, so the later steps work on the
         // stored entity and its id rather than on the move parameters.
         IWorkbook workbook = m_workbookService.findById(authUser, metadata.getContentParams().getContentId());
         // The updated time is set to the move time from the metadata, the same value later put in
         // the change metadata, so both records agree.
         m_workbookService.setWorkbookUpdatedAt(authUser, workbook.getId(), metadata.getChangeDateTime());

         // Personal spaces have no project id, so a side that is a personal space is audited as
         // null. For example, a move from a personal space into project 42 audits source null and
         // destination 42.
         final Integer srcProjectId = metadata.getOldContainer().isContainerPersonalSpace() ? null : metadata.getOldContainer().getNumericalContainerId();
         final Integer dstProjectId = metadata.getNewContainer().isContainerPersonalSpace() ? null : metadata.getNewContainer().getNumericalContainerId();
         m_auditService.auditMoveWorkbook(authUser.getUserId(), workbook, srcProjectId, dstProjectId);

         // Observers see this move as a workbook Update with usage type MOVE; the content-level
         // event type stays at the builder default.
         IWorkbookChangeMetadata changeMetadata =
                 new WorkbookChangeMetadata.WorkbookChangeMetadataBuilder().setChangeEventType(WorkbookLifeCycleEventType.Update)
                 .setWorkbook(workbook)
                 .setUser(authUser)
                 .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(authUser))
                 .setChangeDateTime(metadata.getChangeDateTime())
                 .setWorkbookUsageEventType(ContentUsageEventType.MOVE)
                 .build();

         // Observers are told after the audit record is written and before the permission message
         // goes out.
         m_workbookChangeObservers.notifyObservers(changeMetadata);

         // A move can change the permissions a workbook takes from its container, so subscribers
         // are told that the derived permissions changed for this workbook and site.
         m_vizportalNotificationService.publish(Topic.WORKBOOK_DERIVED_PERMS_CHANGED,
                 WorkbookEventParams.builder()
                         .setWorkbookId(workbook.getId())
                         .setSiteId(authUser.getSiteId())
                         .setAffectsDerivedPermissions(true)
                         .build());
        }

    }

}

/*
 * Notifies workbook-change observers after a publish completes. From the publish context and the
 * saved workbook, it builds change metadata, picking publish or republish by whether the context
 * already held an existing workbook. The notification then runs inside a single-site query scoped
 * to that metadata's site id. Any runtime failure is logged and recorded on the metric, so a
 * failed notification never fails the publish that triggered it.
 */
package com.elverel.domain.publishing.workbook;

import com.google.common.base.Preconditions;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.content.publishing.PublishingClientType;
import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.metadata.IWorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookLifeCycleEventType;
import com.elverel.domain.content.workbooks.observers.WorkbookChangesObservationSupport;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkbookSuccessfullyPublishedEventEmitter {
   private final Logger m_logger = LoggerFactory.getLogger(WorkbookSuccessfullyPublishedEventEmitter.class);
   private final WorkbookChangesObservationSupport m_workbookChangeObservers;
   private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

   @Autowired
   public WorkbookSuccessfullyPublishedEventEmitter(WorkbookChangesObservationSupport workbookChangeObservers, ISingleSiteQueryHandler singleSiteQueryHandler) {
      // The observers are checked for null at construction, but the site query handler is not. A
      // null handler would only show up as an exception caught in sendEvent.
      this.m_workbookChangeObservers = Objects.requireNonNull(workbookChangeObservers);
      this.m_singleSiteQueryHandler = singleSiteQueryHandler;
   }

   /**
    * All RuntimeExceptions are caught, including a NullPointerException from a null workbook or
    * context, or from the site precondition. The caller never sees them.
    */
   public void sendEvent(IMetric metric, IPublishWorkbookContext context, IWorkbook workbook) {
      try {
         this.m_logger.debug(String.format("sending event for WorkbookSuccessfullyPublished [%s/%s]", workbook.getLuid(), workbook.getName()));
         IWorkbookChangeMetadata changeMetadata = this.buildChangeMetadata(context, workbook);
         // Observers run within the site scope of the metadata's site id, so they are notified
         // only after the metadata has been built successfully.
         this.m_singleSiteQueryHandler.makeSingleSiteQuery(changeMetadata.getSiteId(), () -> {
            this.m_workbookChangeObservers.notifyObservers(changeMetadata);
         });
      } catch (RuntimeException e) {
         this.m_logger.warn("Failed to notify observers of workbook publish event.", e);
         // The failure is recorded under this class's name so that metric consumers can tell where
         // it came from.
         metric.markException(e, "WorkbookSuccessfullyPublishedEventEmitter");
      }

   }

   /**
    * The context site must be set, or checkNotNull throws a NullPointerException, which sendEvent
    * catches.
    */
   private IWorkbookChangeMetadata buildChangeMetadata(IPublishWorkbookContext context, IWorkbook workbook) {
      Preconditions.checkNotNull(context.getSite(), "Site must not be null in context");
      boolean existingWorkbookUpdate = context.getExistingWorkbook().isPresent();
      WorkbookLifeCycleEventType eventType = existingWorkbookUpdate?WorkbookLifeCycleEventType.Republish:WorkbookLifeCycleEventType.Publish;
      ContentUsageEventType usageEventType = existingWorkbookUpdate?ContentUsageEventType.REPUBLISH_WORKBOOK:ContentUsageEventType.PUBLISH_WORKBOOK;
      // The && short-circuits, so get() is only called when an existing workbook is present. For
      // example, if the existing owner is 5 and the new owner is 7, the event is Republish, the
      // usage type is REPUBLISH_WORKBOOK, and ownerChanged is true. A first publish always gives
      // false.
      boolean ownerChanged = existingWorkbookUpdate && context.getExistingWorkbook().get().getOwnerId() != workbook.getOwnerId();
      // The change time is the workbook's last-published time, not the time of notification.
      return (new WorkbookChangeMetadata.WorkbookChangeMetadataBuilder()).setChangeEventType(eventType).setWorkbook(workbook).setUser(context.getAuthenticatedUser()).setSiteLuid(context.getSite().getLuid()).setChangeDateTime(workbook.getLastPublishedAt()).setChangedByWebAuthoring(this.isWebAuthoringSession(context)).setParentWorkbookRepositoryUrl(context.getInput().getParentWorkbookRepositoryUrl()).setWorkbookOwnerChanged(ownerChanged).setWorkbookUsageEventType(usageEventType).build();
   }

   private boolean isWebAuthoringSession(IPublishWorkbookContext context) {
      // Only the WEB_AUTHORING client type counts as a web-authoring change; every other client
      // type yields false.
      return context.getInput().getPublishingClientType() == PublishingClientType.WEB_AUTHORING;
   }
}

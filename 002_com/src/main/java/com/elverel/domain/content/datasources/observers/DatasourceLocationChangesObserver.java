/*
 * Reacts to content being moved between containers, and acts only when the moved item is a
 * datasource. For a standalone datasource (no parent workbook) it stamps the datasource's
 * updated-at time with the move time, writes a move audit entry with source and destination
 * project ids, and then notifies the datasource observers with an Update event. Every moved
 * datasource, embedded or not, then triggers a derived-permissions-changed event on the
 * notification service. The datasource is loaded once as the acting user and reused for all of
 * these steps.
 */
package com.elverel.domain.content.datasources.observers;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.DatasourceEventParams;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.metadata.DatasourceChangeMetadata;
import com.elverel.domain.content.datasources.metadata.DatasourceLifeCycleEventType;
import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import com.elverel.domain.content.projects.metadata.IContentLocationChangeMetadata;
import com.elverel.domain.content.projects.observers.IContentLocationChangesObserver;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DatasourceLocationChangesObserver implements IContentLocationChangesObserver {
  private final IAuditService m_auditService;
  private final IDatasourceService m_datasourceService;
  private final DatasourceChangeObservationSupport m_datasourceChangeObservers;
  private final ISiteService m_siteService;
  private final IVizportalNotificationService m_vizportalNotificationService;

  @Autowired
  public DatasourceLocationChangesObserver(IAuditService auditService,
      IDatasourceService datasourceService,
      DatasourceChangeObservationSupport datasourceChangeObservers,
      IVizportalNotificationService vizportalNotificationService,
      ISiteService siteService) {
    m_auditService = auditService;
    m_datasourceService = datasourceService;
    m_datasourceChangeObservers = datasourceChangeObservers;
    m_vizportalNotificationService = vizportalNotificationService;
    m_siteService = siteService;
  }

  @Override
  public void notify(IContentLocationChangeMetadata metadata) {
    // Any other content type falls through with no effect.
    if (metadata.getContentParams().getContentType() == ContentType.DATASOURCE) {
      IAuthenticatedUser user = metadata.getAuthenticatedUser();
      // The moved content's id is looked up as the user who made the move, and the result is
      // dereferenced below without a check.
      IDatasource datasource = m_datasourceService.findById(user, metadata.getContentParams().getContentId());
      // A datasource with a parent workbook skips the update, audit and observer steps but still
      // gets the permission event below.
      if (datasource.getParentWorkbookId() == null) {
        // update datasource
        Integer srcProjectId = metadata.getOldContainer().isContainerPersonalSpace() ? null : metadata.getOldContainer().getNumericalContainerId();
        // A personal-space container has no project, so that side is recorded as null; otherwise
        // its numeric container id is used. For example, a move from a personal space into
        // container 12 is audited as null to 12.
        Integer dstProjectId = metadata.getNewContainer().isContainerPersonalSpace() ? null : metadata.getNewContainer().getNumericalContainerId();
        m_datasourceService.setDatasourceUpdatedAt(user, datasource.getId(), metadata.getChangeDateTime());
        m_auditService.auditMoveDatasource(user.getUserId(), datasource, srcProjectId, dstProjectId);

        // Only the event type, datasource, user and site luid are set, so the content event type
        // stays at the builder's Special default and the change time reaches the metadata as null.
        IDatasourceChangeMetadata changeMetadata = new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder()
            .setChangeEventType(DatasourceLifeCycleEventType.Update)
            .setDatasource(datasource)
            .setAuthenticatedUser(user)
            .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(user))
            .build();
        m_datasourceChangeObservers.notifyObservers(changeMetadata);
      }

      // Published for each moved datasource, flagged as affecting derived permissions, with the
      // datasource's id and the acting user's site id.
      m_vizportalNotificationService.publish(Topic.DATASOURCE_DERIVED_PERMS_CHANGED,
          DatasourceEventParams.builder()
              .setDatasourceId(datasource.getId())
              .setSiteId(user.getSiteId())
              .setAffectsDerivedPermissions(true)
              .build());
    }
  }
}

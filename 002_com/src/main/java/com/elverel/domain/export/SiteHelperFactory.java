/*
 * Spring component that holds the services a site import or export needs, and builds a new helper
 * for a given site on each call. Import helpers receive all nine injected dependencies plus the
 * target site, while export helpers get only the site and the exportable type DAO.
 */
package com.elverel.domain.export;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.datasources.tdsservice.TdsServiceClientService;
import com.elverel.domain.content.extracts.ISiteExtractEncryptionService;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.ISiteRoleService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SiteHelperFactory {

  private final IAuthorizationService m_authorizationService;
  private final IExportableTypeDao m_exportableTypeDao;
  private final ISiteRoleService m_siteRoleService;
  private final ISiteExtractEncryptionService m_siteExtractEncryptionService;
  private final IAppConfig m_appConfig;
  private final IMaterializedViewService m_materializedViewsService;
  private final List<ISiteImportProcessor> m_siteImportProcessors;
  private final IVizportalNotificationService m_vizportalNotificationService;
  private final TdsServiceClientService m_tdsServiceClientService;

  /**
   * Spring fills the processor list with every ISiteImportProcessor bean in the context, and the
   * list is handed unchanged to each import helper.
   */
  @Autowired
  public SiteHelperFactory(IAuthorizationService authorizationService,
                           IExportableTypeDao exportableTypeDao,
                           ISiteRoleService siteRoleService,
                           ISiteExtractEncryptionService siteExtractEncryptionService,
                           IAppConfig appConfig,
                           IMaterializedViewService materializedViewsService,
                           List<ISiteImportProcessor> siteImportObservers,
                           IVizportalNotificationService vizportalNotificationService,
                           TdsServiceClientService tdsServiceClientService) {
    m_authorizationService = authorizationService;
    m_exportableTypeDao = exportableTypeDao;
    m_siteRoleService = siteRoleService;
    m_siteExtractEncryptionService = siteExtractEncryptionService;
    m_appConfig = appConfig;
    m_materializedViewsService = materializedViewsService;
    m_siteImportProcessors = siteImportObservers;
    m_vizportalNotificationService = vizportalNotificationService;
    m_tdsServiceClientService = tdsServiceClientService;
  }

  /**
   * A new helper is created on each call, so no import state is carried from one site or run to
   * the next.
   */
  public SiteImportHelper newSiteImportHelper(ISite targetSite) {
    return new SiteImportHelper(m_authorizationService,
                                m_exportableTypeDao,
                                m_siteRoleService,
                                m_siteExtractEncryptionService,
                                m_appConfig,
                                targetSite,
                                m_materializedViewsService,
                                m_siteImportProcessors,
                                m_vizportalNotificationService,
                                m_tdsServiceClientService);
  }

  /**
   * SiteExportHelper reads the SITE exportable type through the DAO in its constructor, so a
   * missing type surfaces here as IllegalStateException rather than during the export itself.
   */
  public SiteExportHelper newSiteExportHelper(ISite site) {
    return new SiteExportHelper(site, m_exportableTypeDao);
  }
}

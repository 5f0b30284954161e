/*
 * Gives OriginalContentService a project-specific convert that rebuilds the search representation
 * of one project from the project service. The component is registered as "project" only under the
 * features.SyncCRASS setting. It takes the project sync-token DAO by qualifier. The nested Config
 * supplies its document creator and mapper. convert loads the project as the service process user
 * and turns it into Solr input documents. It then maps the first document back into an
 * ISearchableProject.
 */
package com.elverel.domain.content.projects.search.sync;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.voltron.types.ISearchableContent;
import com.vallalor.voltron.types.ISearchableProject;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.content.projects.core.ProjectSearchServiceMapper;
import com.elverel.domain.solr.content.projects.document.ProjectDocumentCreator;
import com.elverel.domain.solr.document.ISolrInputDocumentCreator;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IUserService;
import com.elverel.search.dao.IContentSyncTokenDao;
import com.elverel.search.indexing.IContentIndexingService;
import com.elverel.search.sync.IContentRegistrationProvider;
import com.elverel.search.sync.OriginalContentService;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Function;

import org.apache.solr.common.SolrInputDocument;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Component("project")
@ConditionalOnAppConfiguration(key = "features.SyncCRASS")
public class OriginalProjectService extends OriginalContentService {

  private final IProjectService m_projectService;
  /**
   * This is the originalProjectDocumentCreator bean from Config below; it turns IProject values
   * into Solr input documents.
   */
  private final ISolrInputDocumentCreator<IProject> m_documentCreator;
  /**
   * Turns one Solr input document into the search type; supplied by Config.getProjectMapper.
   */
  private final Function<SolrInputDocument, ISearchableProject> m_mapper;

  @Autowired
  public OriginalProjectService(
    IAuthorizationService authService,
    IContentIndexingService indexingService,
    @Qualifier("project-sync-token-dao") IContentSyncTokenDao syncTokenDao,
    IContentRegistrationProvider contentRegistrationProvider,
    IProjectService projectService,
    @Qualifier("originalProjectDocumentCreator") ISolrInputDocumentCreator<IProject> documentCreator,
    Function<SolrInputDocument, ISearchableProject> mapper) {
    // The qualifier selects the DAO registered as project-sync-token-dao, ProjectSyncTokenDaoJpa,
    // so tokens are read and deleted against the projects table.
    super(authService, indexingService, syncTokenDao, contentRegistrationProvider);
    m_projectService = projectService;
    m_documentCreator = documentCreator;
    m_mapper = mapper;
  }

  @Override
  protected ISearchableContent convert(int id) {
    // Lookups run as the service process user rather than a request user.
    final IAuthenticatedUser authUser = getServiceProcessUser();
    // findById may return null, and that value is still placed in the list passed to the document
    // creator below.
    IProject project = m_projectService.findById(authUser, id);
    if (project != null) {
      IProject parentProject = m_projectService.getParentProjectForContentItem(m_authorizationService.getAuthenticatedServiceProcessUser(project.getSiteId()), project);
      if (parentProject != null) {
        parentProject.getLuid();
      }
    }
    Collection<SolrInputDocument> solrInputDocuments = m_documentCreator.createDocuments(authUser, Collections.singletonList(project));
    // Only the first document is used; an empty collection from the creator would throw
    // NoSuchElementException here.
    return m_mapper.apply(solrInputDocuments.iterator().next());
  }

  @Configuration
  public static class Config {

    @Autowired
    private IAppConfig m_appConfig;

    @Autowired
    private IAuthorizationService m_authService;

    @Autowired
    private IContentIndexingService m_contentIndexingService;

    @Autowired
    private IUsageStatsService m_usageStatsService;

    @Autowired
    private IFavoritesService m_favoriteService;

    @Autowired
    private IUserService m_userService;

    @Autowired
    private IProjectService m_projectService;

    @Autowired
    private IInternationalizationService m_i18nService;

    @Autowired
    private ILocalizedStrings m_localizedStrings;

    @Autowired
    private IWorkbookService m_workbookService;

    @Autowired
    private ISiteService m_siteService;

    @Autowired
    private IFeatureActivationService m_featureActivationService;


    @SuppressWarnings({"unchecked", "rawtypes"})
    @Bean(name = "originalProjectDocumentCreator")
    public ISolrInputDocumentCreator<IProject> getProjectDocumentCreator() {
      // DocumentCreatorCommon bundles the shared services that the project document creator is
      // built on.
      DocumentCreatorCommon documentCreatorCommon = new DocumentCreatorCommon(
        m_appConfig,
        m_userService,
        m_projectService,
        m_i18nService,
        m_localizedStrings,
        m_usageStatsService,
        m_favoriteService,
        m_workbookService,
        m_authService,
        m_featureActivationService
      );
      // The raw cast lets the ProjectDocumentCreator instance be returned as the IProject-typed
      // bean.
      return (ISolrInputDocumentCreator) new ProjectDocumentCreator(m_authService,
        m_contentIndexingService,
        documentCreatorCommon,
        m_favoriteService,
        m_siteService,
        m_featureActivationService,
        m_projectService);
    }

    @Bean
    public Function<SolrInputDocument, ISearchableProject> getProjectMapper() {
      // The constructor reference makes each apply build a new ProjectSearchServiceMapper from the
      // given document.
      return ProjectSearchServiceMapper::new;
    }
  }
}

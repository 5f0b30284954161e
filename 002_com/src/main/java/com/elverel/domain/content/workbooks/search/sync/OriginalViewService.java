/*
 * Rebuilds the searchable form of a single view from its content id so the search sync base class
 * can compare or index it. convert loads the view as the service process user, turns it into Solr
 * input documents with the view document creator, and wraps the first document in an
 * ISearchableView through the injected mapper function. The nested Config supplies both the
 * qualified document creator bean and that mapper function, and the component is registered under
 * the name "view" with the features.SyncCRASS configuration condition.
 */
package com.elverel.domain.content.workbooks.search.sync;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.voltron.types.ISearchableContent;
import com.vallalor.voltron.types.ISearchableView;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.commenting.service.ICommentingService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.content.views.core.ViewSearchServiceMapper;
import com.elverel.domain.solr.content.views.document.ViewDocumentCreator;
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

@Component("view")
@ConditionalOnAppConfiguration(key = "features.SyncCRASS")
public class OriginalViewService extends OriginalContentService {
  /**
   * Used only by convert to load views by id.
   */
  private final IWorkbookService m_workbookService;
  private final ISolrInputDocumentCreator<IView> m_documentCreator;
  private final Function<SolrInputDocument, ISearchableView> m_mapper;

  /**
   * Spring injects through this single constructor; the qualifiers pick the view-specific sync
   * token DAO and the document creator bean that Config registers as
   * "originalViewDocumentCreator".
   */
  public OriginalViewService(
          IAuthorizationService authorizationService,
          IContentIndexingService contentIndexingService,
          @Qualifier("view-sync-token-dao") IContentSyncTokenDao syncTokenDao,
          IContentRegistrationProvider contentRegistrationProvider,
          Function<SolrInputDocument, ISearchableView> mapper,
          @Qualifier("originalViewDocumentCreator") ISolrInputDocumentCreator<IView> documentCreator,
          IWorkbookService workbookService) {
    // The authorization, indexing, sync token and registration services belong to the base class,
    // which also provides getServiceProcessUser used in convert.
    super(authorizationService, contentIndexingService, syncTokenDao, contentRegistrationProvider);
    m_workbookService = workbookService;
    m_mapper = mapper;
    m_documentCreator = documentCreator;
  }

  @Override
  protected ISearchableContent convert(int contentId) {
    // The same service process user is used for both the lookup and the document creation, so both
    // run with one set of permissions.
    IAuthenticatedUser serviceProcessUser = getServiceProcessUser();
    Collection<IView> views = m_workbookService
            .findViewsById(serviceProcessUser, Collections.singletonList(contentId));
    Collection<SolrInputDocument> documents = m_documentCreator.createDocuments(serviceProcessUser, views);
    // Only the first document is mapped; if the id matches no view and no document is produced,
    // iterator().next() throws NoSuchElementException.
    return m_mapper.apply(documents.iterator().next());
  }

  @Configuration
  public static class Config {

    @Autowired private IAppConfig m_appConfig;
    @Autowired private IAuthorizationService m_authService;
    @Autowired private IContentIndexingService m_contentIndexingService;
    @Autowired private IUsageStatsService m_usageStatsService;
    @Autowired private IFavoritesService m_favoriteService;
    @Autowired private IUserService m_userService;
    @Autowired private IProjectService m_projectService;
    @Autowired private IInternationalizationService m_i18nService;
    @Autowired private ILocalizedStrings m_localizedStrings;
    @Autowired private IWorkbookService m_workbookService;
    @Autowired private ICommentingService m_commentingService;
    @Autowired private ISiteService m_siteService;
    @Autowired private IFeatureActivationService m_featureActivationService;

    /**
     * This bean name must match the qualifier on the constructor's documentCreator parameter.
     */
    @Bean(name = "originalViewDocumentCreator")
    public ISolrInputDocumentCreator<IView> getViewDocumentCreator() {
      // As a singleton bean method, this builds the shared DocumentCreatorCommon once for the view
      // creator rather than per document.
      DocumentCreatorCommon documentCreatorCommon =
              new DocumentCreatorCommon(
                      m_appConfig,
                      m_userService,
                      m_projectService,
                      m_i18nService,
                      m_localizedStrings,
                      m_usageStatsService,
                      m_favoriteService,
                      m_workbookService,
                      m_authService,
                      m_featureActivationService);
      // The raw-type cast lets the result be returned as ISolrInputDocumentCreator<IView> without
      // a generic check, so a type mismatch would only appear as a ClassCastException when
      // documents are created.
      return (ISolrInputDocumentCreator) new ViewDocumentCreator(
              m_appConfig,
              m_authService,
              m_contentIndexingService,
              documentCreatorCommon,
              m_favoriteService,
              m_usageStatsService,
              m_commentingService,
              m_siteService,
              m_featureActivationService);
    }

    @Bean
    public Function<SolrInputDocument, ISearchableView> getViewMapper() {
      // Each apply call constructs a new ViewSearchServiceMapper around the given document, which
      // must therefore be an ISearchableView with a constructor taking a SolrInputDocument.
      return ViewSearchServiceMapper::new;
    }
  }

}

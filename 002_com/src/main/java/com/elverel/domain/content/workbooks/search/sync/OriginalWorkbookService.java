/*
 * Rebuilds the searchable form of a single workbook from its content id for the search sync base
 * class. convert fetches the workbook as the service process user, renders it into Solr input
 * documents with the workbook document creator, and wraps the first document in an
 * ISearchableWorkbook using the injected mapper function. The nested Config builds that document
 * creator from many domain services and exposes the mapper function as a bean, and the component
 * is registered as "workbook" with the features.SyncCRASS configuration condition.
 */
package com.elverel.domain.content.workbooks.search.sync;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.voltron.types.ISearchableContent;
import com.vallalor.voltron.types.ISearchableWorkbook;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.alerts.IAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.IExtractOperationService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.content.workbooks.core.WorkbookContentServiceMapper;
import com.elverel.domain.solr.content.workbooks.document.WorkbookDocumentCreator;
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

@Component("workbook")
@ConditionalOnAppConfiguration(key = "features.SyncCRASS")
public class OriginalWorkbookService extends OriginalContentService {
  /**
   * Used only by convert to fetch workbooks by id.
   */
  private final IWorkbookService m_workbookService;
  private final ISolrInputDocumentCreator<IWorkbook> m_documentCreator;
  private final Function<SolrInputDocument, ISearchableWorkbook> m_mapper;

  /**
   * The qualifiers pick the workbook-specific sync token DAO and the creator bean named
   * "originalWorkbookDocumentCreator"; the mapper function is matched by its generic type to
   * getWorkbookMapper in Config.
   */
  @Autowired
  public OriginalWorkbookService(
          IAuthorizationService authorizationService,
          IContentIndexingService contentIndexingService,
          @Qualifier("workbook-sync-token-dao") IContentSyncTokenDao syncTokenDao,
          IContentRegistrationProvider contentRegistrationProvider,
          IWorkbookService workbookService,
          @Qualifier("originalWorkbookDocumentCreator") ISolrInputDocumentCreator<IWorkbook> documentCreator,
          Function<SolrInputDocument, ISearchableWorkbook> mapper
          ) {
    // The base class keeps these shared services and provides getServiceProcessUser for convert.
    super(authorizationService, contentIndexingService, syncTokenDao, contentRegistrationProvider);
    m_workbookService = workbookService;
    m_documentCreator = documentCreator;
    m_mapper = mapper;
  }

  @Override
  protected ISearchableContent convert(int contentId) {
    // One service process user drives both the workbook lookup and document creation, so both see
    // content with the same permissions.
    IAuthenticatedUser serviceProcessUser = getServiceProcessUser();
    // The single id is wrapped in a one-element list because the workbook service looks up
    // workbooks by a collection of ids.
    Collection<IWorkbook> workbooks =
            m_workbookService.getWorkbooksForIds(
                    serviceProcessUser,
                    Collections.singletonList(contentId));
    Collection<SolrInputDocument> documents = m_documentCreator.createDocuments(serviceProcessUser, workbooks);
    // Only the first document is mapped; if the id matches no workbook and the creator returns no
    // documents, iterator().next() throws NoSuchElementException.
    return m_mapper.apply(documents.iterator().next());
  }

  /**
   * Field-injected services here exist only to build the document creator bean below.
   */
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
    @Autowired private IAlertService m_alertService;
    @Autowired private IDatasourceService m_datasourceService;
    @Autowired private IDataConnectionService m_dataConnectionService;
    @Autowired private ISiteService m_siteService;
    @Autowired private IFeatureActivationService m_featureActivationService;
    @Autowired private IMaterializedViewService m_materializedViewService;
    @Autowired private IExtractOperationService m_extractOperationService;

    /**
     * The bean name must match the qualifier on the constructor's documentCreator parameter, or
     * Spring cannot resolve that argument.
     */
    @Bean(name = "originalWorkbookDocumentCreator")
    public ISolrInputDocumentCreator<IWorkbook> getWorkbookDocumentCreator() {
      // The common helper is built from the same services as the view creator's helper, then
      // passed to the workbook creator together with the workbook-specific alert, datasource,
      // connection, materialized view and extract services.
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
      // The raw-type cast makes the compiler accept this as ISolrInputDocumentCreator<IWorkbook>
      // without checking the creator's own type parameter, so a mismatch would only surface as a
      // ClassCastException at use.
      return (ISolrInputDocumentCreator) new WorkbookDocumentCreator(
              m_appConfig,
              m_authService,
              m_contentIndexingService,
              documentCreatorCommon,
              m_alertService,
              m_workbookService,
              m_datasourceService,
              m_dataConnectionService,
              m_siteService,
              m_featureActivationService,
              m_materializedViewService,
              m_extractOperationService);
    }

    @Bean
    public Function<SolrInputDocument, ISearchableWorkbook> getWorkbookMapper() {
      // Each apply call builds a new WorkbookContentServiceMapper over the given document, which
      // must be an ISearchableWorkbook whose constructor takes a SolrInputDocument.
      return WorkbookContentServiceMapper::new;
    }
  }

}

/*
 * Turns a metric content id into the searchable form used for search sync, as a Spring component
 * named "metric" that is created only when the app configuration key "features.SyncCRASS" enables
 * it. The shared sync behaviour comes from the OriginalContentService base, which receives the
 * authorization, indexing, sync-token and registration services. For one id, convert loads the
 * metric as the service-process user, turns it into Solr input documents, and maps the first
 * document into an ISearchableMetric. The nested Config class supplies the two collaborators for
 * that path: the document creator under the "originalMetricDocumentCreator" qualifier and the
 * document-to-searchable mapper.
 */
package com.elverel.domain.content.metrics.service;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.voltron.types.ISearchableContent;
import com.vallalor.voltron.types.ISearchableMetric;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.content.metrics.core.MetricsSearchServiceMapper;
import com.elverel.domain.solr.content.metrics.document.MetricDocumentCreator;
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

@Component("metric")
@ConditionalOnAppConfiguration(key= "features.SyncCRASS")
public class OriginalMetricsService extends OriginalContentService
{
    /**
     * Loads the metric entity by id. The convert step reads through it with the service-process
     * user, not the caller.
     */
    private final IMetricService m_metricService;
    /**
     * Builds the Solr input documents for a metric. It is injected by qualifier, so it is the bean
     * defined in the nested Config.
     */
    private final ISolrInputDocumentCreator<IMetric> m_documentCreator;
    /**
     * Maps one built Solr document into its searchable metric form. The Config bean supplies it as
     * a constructor reference.
     */
    private final Function<SolrInputDocument, ISearchableMetric> m_mapper;

    @Autowired
    public OriginalMetricsService(IAuthorizationService authorizationService,
                                  IContentIndexingService contentIndexingService,
                                  @Qualifier("metric-sync-token-dao") IContentSyncTokenDao syncTokenDao,
                                  IContentRegistrationProvider contentRegistrationProvider,
                                  IMetricService metricService,
                                  @Qualifier("originalMetricDocumentCreator") ISolrInputDocumentCreator<IMetric> documentCreator,
                                  Function<SolrInputDocument, ISearchableMetric> mapper)
    {
        super(authorizationService, contentIndexingService, syncTokenDao, contentRegistrationProvider);

        m_metricService = metricService;
        m_documentCreator = documentCreator;
        m_mapper = mapper;
    }

    /**
     * Builds the searchable form in three fixed steps. It loads the metric, wraps it in a
     * one-element list for the document creator, and passes only the first resulting document to
     * the mapper.
     */
    @Override
    protected ISearchableContent convert(int contentId)
    {
        // Both the lookup and the document build take this same user, so the two steps run under
        // one identity.
        IAuthenticatedUser serviceProcessUser = getServiceProcessUser();
        IMetric metric = m_metricService.findById(serviceProcessUser, contentId);

        // Build the Solr document for the metric and map it to its searchable form.
        Collection<SolrInputDocument> documents = m_documentCreator.createDocuments(serviceProcessUser, Collections.singletonList(metric));

        // Only the first document is used, even if the creator returns several. If the creator
        // returns an empty collection, next() throws NoSuchElementException.
        return m_mapper.apply(documents.iterator().next());
    }

    /**
     * Spring configuration that builds this service's collaborators from injected platform
     * services. It is a static nested class, so Spring can instantiate it without an outer
     * instance.
     */
    @Configuration
    public static class Config
    {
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

        @Bean(name = "originalMetricDocumentCreator")
        public ISolrInputDocumentCreator<IMetric> getMetricDocumentCreator()
        {
            // Gathers the shared document-building dependencies into one helper, which the metric
            // document creator then receives along with its own services.
            DocumentCreatorCommon documentCreatorCommon = new DocumentCreatorCommon(m_appConfig, m_userService, m_projectService, m_i18nService, m_localizedStrings, m_usageStatsService, m_favoriteService, m_workbookService, m_authService, m_featureActivationService);
            // The raw ISolrInputDocumentCreator cast lets the MetricDocumentCreator be returned
            // through the IMetric-typed bean signature.
            return (ISolrInputDocumentCreator) new MetricDocumentCreator(m_appConfig, m_authService, m_contentIndexingService, documentCreatorCommon, m_usageStatsService, m_favoriteService, m_featureActivationService, m_siteService);
        }

        @Bean
        public Function<SolrInputDocument, ISearchableMetric> getMetricMapper()
        {
            // Each apply call constructs a new MetricsSearchServiceMapper around the given Solr
            // document.
            return MetricsSearchServiceMapper::new;
        }
    }
}

/*
 * Turns a data connection id into a searchable unified datasource for the generic original-content
 * sync, and declares the beans this needs. convert loads the connection as the service process
 * user, builds Solr input documents for it with the unified datasource document creator, and maps
 * the first document through the injected mapper function. The service is conditioned on the app
 * configuration key features.SyncCRASS and takes the data connection token DAO by its qualifier.
 * The nested Config class builds the document creator and the mapper from many field-injected
 * services.
 */
package com.elverel.domain.content.dataconnections.search.indexing;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.voltron.types.ISearchableContent;
import com.vallalor.voltron.types.ISearchableUnifiedDatasource;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.alerts.IAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.content.dataconnections.core.UnifiedDatasourceSearchMapper;
import com.elverel.domain.solr.content.datasources.document.UnifiedDatasourceDocumentCreator;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Component("unifieddatasource")
@ConditionalOnAppConfiguration(key="features.SyncCRASS")
public class OriginalUnifiedDatasourceService extends OriginalContentService {

    private final IDataConnectionService m_dataConnectionService;
    /**
     * Builds Solr documents from data connections. convert treats an empty result as a connection
     * that cannot be indexed.
     */
    private final ISolrInputDocumentCreator<IDataConnection> m_documentCreator;
    /**
     * Wraps one Solr document as the searchable type. Config's getUnifiedDatasourceMapper declares
     * a bean of this type.
     */
    private final Function<SolrInputDocument, ISearchableUnifiedDatasource> m_mapper;

    private final Logger m_logger = LoggerFactory.getLogger(OriginalUnifiedDatasourceService.class);

    /**
     * The qualifiers choose the data connection sync token DAO and the document creator that
     * Config declares under that name. The mapper is resolved by its type alone.
     */
    @Autowired
    public OriginalUnifiedDatasourceService(
            IAuthorizationService authService,
            IContentIndexingService contentIndexingService,
            @Qualifier("unifieddatasource-sync-token-dao")
                                        IContentSyncTokenDao contentSyncTokenDao,
            IContentRegistrationProvider registrationProvider,
            IDataConnectionService dataConnectionService,
            @Qualifier("originalUnifiedDatasourceDocumentCreator")
                                        ISolrInputDocumentCreator<IDataConnection> documentCreator,
            Function<SolrInputDocument, ISearchableUnifiedDatasource> mapper) {

        // The base class gets the token DAO that pages and deletes data connection tokens.
        super(authService, contentIndexingService, contentSyncTokenDao, registrationProvider);

        m_dataConnectionService = dataConnectionService;
        m_documentCreator = documentCreator;
        m_mapper = mapper;
    }

    @Override
    protected ISearchableContent convert(int id) {
        // Loading and document building both run as the service process user, not as a request
        // user.
        IAuthenticatedUser user = getServiceProcessUser();
        IDataConnection source = m_dataConnectionService.getDataConnection(user, id);
        // The creator takes a collection, so the one connection is wrapped in a singleton.
        Collection<SolrInputDocument> docs = m_documentCreator.createDocuments(user, Collections.singleton(source));
        // When no document is built, the id is logged as a warning and null is returned, so
        // callers get null for that connection.
        if (docs.isEmpty()) {
            m_logger.warn(this.getClass().getName() + " - datasource invalid for indexing: " + id);
            return null;
        }
        // Only the first document is mapped, and any others are ignored.
        return m_mapper.apply(docs.iterator().next());
    }

    /**
     * Builds the two beans the service above consumes, using services injected into fields.
     */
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
        private IDatasourceService m_datasourceService;

        @Autowired
        private IDataConnectionService m_dataConnectionService;

        @Autowired
        private IProjectService m_projectService;

        @Autowired
        private ISiteService m_siteService;

        @Autowired
        private IInternationalizationService m_i18nService;

        @Autowired
        private ILocalizedStrings m_localizedStrings;

        @Autowired
        private IWorkbookService m_workbookService;

        @Autowired
        private IFlowService m_flowService;

        @Autowired
        private IAlertService m_alertService;

        @Autowired
        private IFeatureActivationService m_featureActivationService;

        /**
         * The bean name matches the qualifier on the service constructor's document creator
         * parameter.
         */
        @Bean(name = "originalUnifiedDatasourceDocumentCreator")
        public ISolrInputDocumentCreator<IDataConnection> getDataConnectionDocumentCreator() {
            // Shared helper that is passed into the unified datasource creator below.
            DocumentCreatorCommon documentCreator = new DocumentCreatorCommon(
                m_appConfig,
                m_userService,
                m_projectService,
                m_i18nService,
                m_localizedStrings, m_usageStatsService, m_favoriteService, m_workbookService, m_authService,
                m_featureActivationService
            );

            // The cast goes through the raw type so the creator can be returned as
            // ISolrInputDocumentCreator<IDataConnection>.
            return (ISolrInputDocumentCreator) new UnifiedDatasourceDocumentCreator(
                m_authService,
                m_contentIndexingService,
                documentCreator,
                m_favoriteService,
                m_appConfig,
                m_alertService,
                m_datasourceService,
                m_flowService,
                m_workbookService,
                m_dataConnectionService,
                m_siteService,
                m_i18nService,
                m_usageStatsService,
                m_projectService,
                m_featureActivationService
            );
        }

        @Bean
        public Function<SolrInputDocument, ISearchableUnifiedDatasource> getUnifiedDatasourceMapper() {
            // Each call of the returned function wraps its document in a new
            // UnifiedDatasourceSearchMapper.
            return doc -> new UnifiedDatasourceSearchMapper(doc);
        }
    }
}

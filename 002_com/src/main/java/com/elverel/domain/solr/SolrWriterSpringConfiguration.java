/*
 * Builds the two ISolrWriter beans, one on the regular read-write connection and one on the leader
 * read-write connection. Both bean methods follow the same path: read the batch size from app
 * config, wrap a connection and the shared collaborators in a DocumentUpdateHelper, then hand that
 * helper and the same connection to a new SolrWriter. The injected services, factories and
 * indexers are the same instances for both writers; only the connection differs between them.
 */
package com.elverel.domain.solr;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.solr.core.CorePropertiesFactory;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.solr.document.DocumentCreatorFactory;
import com.elverel.domain.solr.document.DocumentUpdateHelper;
import com.elverel.domain.solr.site.core.SiteIndexer;
import com.elverel.domain.solr.user.core.GroupIndexer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration for the top-level SolrWriter object.
 */
@Configuration
public class SolrWriterSpringConfiguration {
    @Autowired
    private IAppConfig m_app;

    /**
     * Two ISolrConnection beans exist, so the qualifier picks which one is injected; this one
     * backs only the solrWriter bean.
     */
    @Autowired
    @Qualifier("readWriteConnection")
    private ISolrConnection m_readWriteConnection;

    /**
     * Backs only the leaderSolrWriter bean, both in its DocumentUpdateHelper and in the SolrWriter
     * itself.
     */
    @Autowired
    @Qualifier("leaderReadWriteConnection")
    private ISolrConnection m_leaderReadWriteConnection;

    @Autowired
    private IDatasourceService m_datasourceService;

    @Autowired
    private IInternationalizationService m_i18nService;

    @Autowired
    private ISearchService m_searchService;

    @Autowired
    private DocumentIndexerFactory m_indexerFactory;

    @Autowired
    private SiteIndexer m_siteIndexer;

    @Autowired
    private GroupIndexer m_groupIndexer;

    @Autowired
    private DocumentCreatorFactory m_documentCreatorFactory;

    @Autowired
    private CorePropertiesFactory m_corePropertiesFactory;

    @Autowired
    private IFeatureActivationService m_featureActivationService;

    /**
     * Create the solrWriter object. Writes using the configured Solr servers.
     * @return the created ISolrWriter object.
     */
    @Bean(name="solrWriter")
    public ISolrWriter solrWriter() {
        // Read once when the bean is built and passed on as a plain int, so a later change to this
        // setting does not reach a writer already created.
        int batchSize = m_app.getInt("searchserver.solr_batch_size");
        // The helper gets the same connection as the SolrWriter below, so document updates and the
        // writer's own calls go to one set of servers.
        DocumentUpdateHelper documentUpdateHelper = new DocumentUpdateHelper(
            m_app,
            m_readWriteConnection,
            batchSize,
            m_i18nService,
            m_documentCreatorFactory,
            m_corePropertiesFactory,
            m_featureActivationService);

        return new SolrWriter(
            m_readWriteConnection,
            m_datasourceService,
            m_searchService,
            documentUpdateHelper,
            m_indexerFactory,
            m_siteIndexer,
            m_groupIndexer,
            m_corePropertiesFactory);
    }

    /**
     * Create the leaderSolrWriter object. Writes using the leader read-write connection.
     * @return the created ISolrWriter object.
     */
    @Bean(name="leaderSolrWriter")
    public ISolrWriter leaderSolrWriter() {
        int batchSize = m_app.getInt("searchserver.solr_batch_size");
        // Same wiring as solrWriter, with the leader connection in both places; changing one
        // bean's arguments without the other makes the two writers behave differently.
        DocumentUpdateHelper documentUpdateHelper = new DocumentUpdateHelper(
            m_app,
            m_leaderReadWriteConnection,
            batchSize,
            m_i18nService,
            m_documentCreatorFactory,
            m_corePropertiesFactory,
            m_featureActivationService);

        return new SolrWriter(
            m_leaderReadWriteConnection,
            m_datasourceService,
            m_searchService,
            documentUpdateHelper,
            m_indexerFactory,
            m_siteIndexer,
            m_groupIndexer,
            m_corePropertiesFactory);
    }
}

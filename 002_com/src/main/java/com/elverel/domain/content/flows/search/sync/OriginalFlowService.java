/*
 * Rebuilds the searchable form of one published flow for search sync, registered under the
 * ConditionalOnAppConfiguration key features.SyncCRASS and named "flow". convert fetches the flow
 * by id across all sites as the service process user taken from the base class. It turns that flow
 * into Solr input documents with the qualified creator and maps the first document into an
 * ISearchableFlow. The nested Config builds that creator, which needs more services than the draft
 * version, including the flow, draft, alert and indexing services, and it also builds the
 * document-to-flow mapper.
 */
package com.elverel.domain.content.flows.search.sync;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.voltron.types.ISearchableContent;
import com.vallalor.voltron.types.ISearchableFlow;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.alerts.IAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.content.flows.core.FlowSearchServiceMapper;
import com.elverel.domain.solr.content.flows.document.FlowDocumentCreator;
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

@ConditionalOnAppConfiguration(key = "features.SyncCRASS")
@Component("flow")
public class OriginalFlowService extends OriginalContentService {
    
    private final IFlowService m_flowService;
    /**
     * Turns flows into Solr input documents; the qualifier picks the "originalFlowDocumentCreator"
     * bean defined in Config.
     */
    private final ISolrInputDocumentCreator<IFlow> m_documentCreator;
    /**
     * Turns a Solr document into the searchable flow type. With no qualifier, Spring matches it by
     * its generic type, so it must stay different from the draft mapper's type.
     */
    private final Function<SolrInputDocument, ISearchableFlow> m_mapper;

    public OriginalFlowService(IAuthorizationService authorizationService,
            IContentIndexingService contentIndexingService,
            @Qualifier("flow-sync-token-dao") IContentSyncTokenDao syncTokenDao,
            IContentRegistrationProvider contentRegistrationProvider, IFlowService flowService,
            @Qualifier(value = "originalFlowDocumentCreator") ISolrInputDocumentCreator<IFlow> documentCreator,
            Function<SolrInputDocument, ISearchableFlow> mapper) {
        // The base class holds the authorization, indexing, sync-token and registration services
        // that the shared sync logic uses.
        super(authorizationService, contentIndexingService, syncTokenDao, contentRegistrationProvider);
        
        m_flowService = flowService;
        m_documentCreator = documentCreator;
        m_mapper = mapper;
    }

    protected ISearchableContent convert(int contentId) {
        // Uses the base class's getServiceProcessUser, so the lookup and document creation run as
        // the service process user rather than a request user.
        final IAuthenticatedUser serviceProcessUser = getServiceProcessUser();
        // The lookup spans all sites, so the content id alone identifies the flow.
        IFlow flow = m_flowService.findByIdAllSites(serviceProcessUser, contentId);
        Collection<SolrInputDocument> documents =
                m_documentCreator.createDocuments(serviceProcessUser, Collections.singletonList(flow));
        // Only the first created document is mapped; with one input flow, any further documents
        // are ignored.
        return m_mapper.apply(documents.iterator().next());
    }
    
    /**
     * Produces the two beans this service's constructor needs, built from the autowired services;
     * every field here goes into the document creator.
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
        private IFlowService m_flowService;
        @Autowired
        private IFlowDraftService m_flowDraftService;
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
        private IAlertService m_alertService;
        @Autowired
        private ISiteService m_siteService;
        @Autowired
        private IFeatureActivationService m_featureActivationService;
        @Autowired
        private IFeatureFlagService m_featureFlagService;

        @Bean(name = "originalFlowDocumentCreator")
        public ISolrInputDocumentCreator<IFlow> getFlowDocumentCreator() {
            // This creator gets its own DocumentCreatorCommon, built from the same service set as
            // the draft configuration, in the order its constructor takes them.
            DocumentCreatorCommon documentCreatorCommon =
                    new DocumentCreatorCommon(m_appConfig, m_userService, m_projectService, m_i18nService,
                            m_localizedStrings, m_usageStatsService, m_favoriteService,
                            m_workbookService, m_authService, m_featureActivationService);
            // Unlike the draft creator, this one also receives the indexing, favorites, alert,
            // flow and flow draft services; the arguments must follow FlowDocumentCreator's
            // constructor order.
            return new FlowDocumentCreator(m_appConfig, m_authService, m_contentIndexingService, documentCreatorCommon,
                    m_favoriteService, m_alertService, m_flowService, m_flowDraftService, m_siteService,
                    m_featureActivationService, m_featureFlagService);
        }

        @Bean
        public Function<SolrInputDocument, ISearchableFlow> getFlowMapper() {
            // A constructor reference: each Solr document passed in becomes a new
            // FlowSearchServiceMapper, which acts as the ISearchableFlow.
            return FlowSearchServiceMapper::new;
        }
    }
}

/*
 * Rebuilds the searchable form of one flow draft for search sync, registered under the
 * ConditionalOnAppConfiguration key features.SyncCRASS and named "flowdraft". convert loads the
 * draft by id across all sites as the service process user and turns it into Solr input documents
 * with the injected creator. It then maps the first document into an ISearchableFlowDraft. The
 * OriginalContentService base class receives the remaining constructor arguments. The nested
 * Config supplies the creator and mapper the constructor needs.
 */
package com.elverel.domain.content.flows.search.sync;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.voltron.types.ISearchableContent;
import com.vallalor.voltron.types.ISearchableFlowDraft;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.content.flowdrafts.core.FlowDraftSearchServiceMapper;
import com.elverel.domain.solr.content.flowdrafts.document.FlowDraftDocumentCreator;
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
@Component("flowdraft")
public class OriginalFlowDraftService extends OriginalContentService {
    
    private final IFlowDraftService m_flowDraftService;
    /**
     * Turns drafts into Solr input documents; the qualifier on the constructor selects the creator
     * that Config defines below.
     */
    private final ISolrInputDocumentCreator<IFlowDraft> m_documentCreator;
    /**
     * Turns one Solr document into the searchable draft type. With no qualifier, Spring matches
     * this parameter by its generic type, which is the Function bean from Config.
     */
    private final Function<SolrInputDocument, ISearchableFlowDraft> m_mapper;

    public OriginalFlowDraftService(IAuthorizationService authorizationService,
            IContentIndexingService contentIndexingService,
            @Qualifier("flowdraft-sync-token-dao") IContentSyncTokenDao syncTokenDao,
            IContentRegistrationProvider contentRegistrationProvider, IFlowDraftService flowDraftService,
            @Qualifier(value = "originalFlowDraftDocumentCreator") ISolrInputDocumentCreator<IFlowDraft> documentCreator,
            Function<SolrInputDocument, ISearchableFlowDraft> mapper) {
        // The base class takes the authorization, indexing, sync-token and registration services;
        // the m_authorizationService used in convert is inherited from it.
        super(authorizationService, contentIndexingService, syncTokenDao, contentRegistrationProvider);
        
        m_flowDraftService = flowDraftService;
        m_documentCreator = documentCreator;
        m_mapper = mapper;
    }

    /**
     * Returns null when the creator yields no documents; otherwise the result is the mapped first
     * document.
     */
    protected ISearchableContent convert(int contentId) {
        // The draft lookup and document creation both run as the service process user, not as a
        // request user.
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        // The lookup spans all sites, so a bare content id is enough to find the draft.
        final IFlowDraft flowDraft = m_flowDraftService.findByIdAllSites(serviceProcessUser, contentId);
        // The creator takes a collection, so the single draft is wrapped in a one-element set.
        final Collection<SolrInputDocument> documents =
                m_documentCreator.createDocuments(serviceProcessUser, Collections.singleton(flowDraft));
        // An empty result means nothing was produced for this draft, and null signals to the
        // caller that there is no searchable content for this id.
        if (documents.isEmpty()) {
            return null;
        }
        // Only the first document is mapped; with one input draft, any further documents are
        // ignored.
        return m_mapper.apply(documents.iterator().next());
    }

    /**
     * Builds the document creator and the mapper beans from autowired services; each field here is
     * used only to construct them.
     */
    @Configuration
    public static class Config {
        @Autowired
        private IAppConfig m_appConfig;
        @Autowired
        private IAuthorizationService m_authService;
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
        @Autowired
        private IFeatureFlagService m_featureFlagService;

        @Bean(name = "originalFlowDraftDocumentCreator")
        public ISolrInputDocumentCreator<IFlowDraft> getFlowDraftDocumentCreator() {
            // This creator gets its own DocumentCreatorCommon, built from the autowired services
            // in the order its constructor takes them.
            DocumentCreatorCommon documentCreatorCommon =
                    new DocumentCreatorCommon(m_appConfig, m_userService, m_projectService, m_i18nService,
                            m_localizedStrings, m_usageStatsService, m_favoriteService,
                            m_workbookService, m_authService, m_featureActivationService);
            return new FlowDraftDocumentCreator(m_appConfig, m_authService, documentCreatorCommon, m_siteService,
                    m_featureFlagService);
        }
        
        @Bean
        public Function<SolrInputDocument, ISearchableFlowDraft> getFlowDraftMapper() {
            // A constructor reference: applying the function to a Solr document creates a new
            // FlowDraftSearchServiceMapper, which serves as the ISearchableFlowDraft.
            return FlowDraftSearchServiceMapper::new;
        }
    }
}

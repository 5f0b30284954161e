/*
 * Registers data roles as a kind of content for search syncing and is active only when the
 * features.SyncCRASS app configuration key enables it. convert turns one data role id into
 * searchable content in three steps. It loads the role as the service process user, builds Solr
 * input documents from it with the creator qualified as originalDataRoleDocumentCreator, and maps
 * the first document to a searchable data role through the injected function. The nested Spring
 * configuration supplies both collaborators: a DataRoleDocumentCreator built from a shared
 * DocumentCreatorCommon, and a mapper that wraps each document in DataRoleSearchServiceMapper.
 */
package com.elverel.domain.content.dataroles.search.sync;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.voltron.types.ISearchableContent;
import com.vallalor.voltron.types.ISearchableDataRole;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.dataroles.service.IDataRoleService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.content.dataroles.core.DataRoleSearchServiceMapper;
import com.elverel.domain.solr.content.dataroles.document.DataRoleDocumentCreator;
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

/**
 * The component name "datarole" identifies this content kind, and its sync token store is picked
 * by the "datarole-sync-token-dao" qualifier.
 */
@Component("datarole")
@ConditionalOnAppConfiguration(key = "features.SyncCRASS")
public class OriginalDataRoleService extends OriginalContentService {

    /**
     * These three collaborators form the load, build and map pipeline used only by convert.
     */
    private final IDataRoleService m_dataRoleService;
    private final ISolrInputDocumentCreator<IDataRole> m_documentCreator;
    private final Function<SolrInputDocument, ISearchableDataRole> m_mapper;

    /**
     * Constructor
     *
     * @param authorizationService          the auth service
     * @param contentIndexingService        the content indexing service
     * @param syncTokenDao                  the sync token dao
     * @param contentRegistrationProvider   the content registration Provider
     * @param dataRoleService               the data role service
     * @param documentCreator               the document creator
     * @param mapper                        the mapper from documents to searchable data roles
     */
    @Autowired
    public OriginalDataRoleService(final IAuthorizationService authorizationService,
                                   final IContentIndexingService contentIndexingService,
                                   @Qualifier("datarole-sync-token-dao")
                                   final IContentSyncTokenDao syncTokenDao,
                                   final IContentRegistrationProvider contentRegistrationProvider,
                                   final IDataRoleService dataRoleService,
                                   @Qualifier("originalDataRoleDocumentCreator")
                                   final ISolrInputDocumentCreator<IDataRole> documentCreator,
                                   final Function<SolrInputDocument, ISearchableDataRole> mapper) {

        // The authorization, indexing, sync-token and registration services go to the base class;
        // this subclass keeps only what convert needs.
        super(authorizationService, contentIndexingService, syncTokenDao, contentRegistrationProvider);
        m_dataRoleService = dataRoleService;
        m_documentCreator = documentCreator;
        m_mapper = mapper;
    }

    /**
     * Assumes the id resolves to a data role the service process user can load and that at least
     * one document is produced. If the collection is empty, iterator().next() throws
     * NoSuchElementException; if there are several documents, only the first is used.
     */
    @Override
    protected ISearchableContent convert(final int contentId) {
        // The same service process user is passed both to the lookup and to document creation.
        IAuthenticatedUser serviceProcessUser = getServiceProcessUser();
        // The single id is wrapped in a one-element set so the batch lookup by ids can be reused.
        Collection<IDataRole> dataRole = m_dataRoleService.getDataRolesForIds(serviceProcessUser, Collections.singleton(contentId));
        Collection<SolrInputDocument> documents = m_documentCreator.createDocuments(serviceProcessUser, dataRole);
        return m_mapper.apply(documents.iterator().next());
    }

    /**
     * Spring configuration.
     */
    @Configuration
    public static class Config {

        /**
         * Every service injected below feeds only the document creator bean; the mapper bean uses
         * none of them.
         */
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
        @Autowired private ISiteService m_siteService;
        @Autowired private IFeatureActivationService m_featureActivationService;

        /**
         * This bean name must match the qualifier on the constructor's documentCreator parameter,
         * or injection would pick a different creator or fail.
         */
        @Bean(name = "originalDataRoleDocumentCreator")
        public ISolrInputDocumentCreator<IDataRole> getDataRoleDocumentCreator() {
            DocumentCreatorCommon documentCreatorCommon =
                    new DocumentCreatorCommon(m_appConfig, m_userService, m_projectService,
                            m_i18nService, m_localizedStrings, m_usageStatsService,
                            m_favoriteService, m_workbookService, m_authService,
                            m_featureActivationService);
            // The cast to the raw ISolrInputDocumentCreator lets DataRoleDocumentCreator be
            // returned under the IDataRole-typed signature without a compile-time generic check.
            return (ISolrInputDocumentCreator) new DataRoleDocumentCreator(m_authService, documentCreatorCommon, m_contentIndexingService, m_siteService, m_featureActivationService);
        }

        @Bean
        public Function<SolrInputDocument, ISearchableDataRole> getDataRoleMapper() {
            // Each call to apply builds a new DataRoleSearchServiceMapper around the given
            // document; this bean is the function injected as the constructor's mapper.
            return dataRoleDocument -> new DataRoleSearchServiceMapper(dataRoleDocument);
        }
    }
}

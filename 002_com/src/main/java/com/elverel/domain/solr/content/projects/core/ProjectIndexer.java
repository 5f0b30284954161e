/*
 * Keeps the Solr project core and related content stores in step with projects held by the project
 * service. The overrides supply what the site-scoped base indexer asks for: counts, pages and id
 * lookups come from the project service, and indexing delegates document building to
 * DocumentUpdateHelper. Deletes clear the project and content cores and, when recursive, documents
 * in other cores that point at the projects. Feature flags, read through the inherited
 * m_featureActivationService, decide whether the content service is used and which search service
 * is primary.
 */
package com.elverel.domain.solr.content.projects.core;

import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataroles.service.IDataRoleService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.lenses.service.ILensService;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.solr.ISolrConnection;
import com.elverel.domain.solr.SolrWriterProgress;
import com.elverel.domain.solr.core.DocumentIndexer;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.solr.core.IndexAction;
import com.elverel.domain.solr.document.DocumentUpdateHelper;
import com.elverel.domain.solr.document.SearchServiceType;
import com.elverel.domain.solr.site.core.ISiteCoreIndexer;
import com.elverel.domain.solr.site.core.SiteScopedDocumentIndexer;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.search.indexing.IDeleteRelatedContentOperation;
import com.elverel.solr.Core;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.common.SolrInputDocument;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class ProjectIndexer extends SiteScopedDocumentIndexer<IProject> implements ISiteCoreIndexer<IProject>
{
    /**
     * Checked together with DeployCRASS in getPrimarySearchService; on its own it has no effect.
     */
    public static final String SEARCH_PROJECTS_WITH_CRASS_FEATURE_FLAG = "SearchProjectsWithCrass";

    private final IProjectService m_projectService;
    private final DocumentUpdateHelper m_updateHelper;
    private final IWorkbookService m_workbookService;
    private final IFlowService m_flowService;
    private final IFlowDraftService m_flowDraftService;
    private final IDatasourceService m_datasourceService;
    private final IDataRoleService m_dataRoleService;
    private final ILensService m_lensService;
    /**
     * May be empty; it is only read when the MetricsProxy feature is active.
     */
    private final Optional<IMetricService> m_metricService;
    private final ISolrConnection m_connection;
    private final IDeleteRelatedContentOperation m_deleteRelatedSearchContentOperation;

    @Autowired
    public ProjectIndexer(IProjectService projectService,
                          DocumentUpdateHelper updateHelper,
                          IWorkbookService workbookService,
                          IFlowService flowService,
                          IFlowDraftService flowDraftService,
                          IDatasourceService datasourceService,
                          Optional<IMetricService> metricService,
                          IDataRoleService dataRoleService,
                          ILensService lensService,
                          @Qualifier("readWriteConnection") ISolrConnection connection,
                          @Qualifier("project") IDeleteRelatedContentOperation deleteRelatedSearchContentOperation,
                          IFeatureActivationService featureActivationService)
    {
        // The base class receives the feature service, and the m_featureActivationService used
        // throughout this class comes from there.
        super(featureActivationService);
        m_projectService = projectService;
        m_updateHelper = updateHelper;
        m_workbookService = workbookService;
        m_flowService = flowService;
        m_flowDraftService = flowDraftService;
        m_datasourceService = datasourceService;
        m_metricService = metricService;
        m_connection = connection;
        m_deleteRelatedSearchContentOperation = deleteRelatedSearchContentOperation;
        m_dataRoleService = dataRoleService;
        m_lensService = lensService;
    }

    @Override
    public Core getCore()
    {
        return Core.PROJECT;
    }

    @Override
    public int getTotalItemsCount(IAuthenticatedUser user)
    {
        return m_projectService.getAllProjectsCount(user);
    }

    @Override
    public boolean useForDbIndexing()
    {
        return true;
    }

    @Override
    public Collection<IProject> getItemsByIds(IAuthenticatedUser user, Collection<Integer> ids)
    {
        return m_projectService.getProjectsForIds(user, ids);
    }

    /**
     * Lists, per child entity type, the lookup that finds child ids for the projects being
     * reindexed. Workbooks, datasources, flows, data roles and lenses are always included. Flow
     * drafts and metrics are added only when their feature checks pass, so the result varies with
     * the flags at call time.
     */
    @Override
    public Map<SearchIndexEntityType, DocumentIndexer.RecursiveIndexingConfiguration> getRecursiveIndexingConfigurations()
    {
        DocumentIndexer<IProject>.RecursiveConfigBuilder builder = new RecursiveConfigBuilder()
                .add(SearchIndexEntityType.WORKBOOK, true, m_workbookService::getWorkbookIdsForInternalOperation)
                .add(SearchIndexEntityType.DATASOURCE, true, m_datasourceService::getDatasourceIdsForInternalOperation)
                .add(SearchIndexEntityType.FLOW, true, m_flowService::getFlowIdsForInternalOperation)
                .add(SearchIndexEntityType.DATA_ROLE, false, m_dataRoleService::getDataRoleIdsForInternalOperation)
                .add(SearchIndexEntityType.LENS, false, m_lensService::getLensIdsByProjectIdsForInternalOperation);

        if (m_flowService.isMaestroFlowEditingV1Enabled())
        {
            builder.add(SearchIndexEntityType.FLOW_DRAFT, true, m_flowDraftService::getUnparentedFlowDraftIdsForProjects);
        }

        // Optional.get runs while the builder is being filled. With MetricsProxy active, an empty
        // metric service therefore throws NoSuchElementException here, before any indexing.
        if (m_featureActivationService.isFeatureActive("MetricsProxy")) {
            builder.add(SearchIndexEntityType.METRIC, false, m_metricService.get()::getMetricIdsForInternalOperation);
        }
        return builder.build();
    }

    @Override
    public SearchIndexEntityType getSearchIndexEntityType()
    {
        return SearchIndexEntityType.PROJECT;
    }

    @Override
    public void deleteDocuments(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, DocumentIndexerFactory indexerFactory)
    {
        // Project documents are removed first from the project core and the mixed content core,
        // then from the content service when DeployCRASS is on. This happens whether or not the
        // call is recursive.
        m_updateHelper.deleteFromIndex(Core.PROJECT, ids);
        m_updateHelper.deleteFromContentCore(ids, ContentType.PROJECT);

        if (useContentService())
        {
            deleteFromContentService("project", ids);
        }

        // A non-recursive delete stops here and leaves child documents in the other cores
        // untouched.
        if (!recursive)
        {
            return;
        }

        // One query matches every child document whose project_id is any of the given ids, joined
        // inside the parentheses, and it is reused for each core below.
        SolrQuery query = new SolrQuery();
        query.setQuery("project_id:(" + DocumentUpdateHelper.SPACE_JOINER.join(ids) + ")");
        m_connection.delete(Core.WORKBOOK, query);
        // The flow core is cleared only when MaestroServerV1 is active; otherwise flow documents
        // for these projects are left in place.
        if (m_featureActivationService.isFeatureActive("MaestroServerV1"))
        {
            m_connection.delete(Core.FLOW, query);
        }
        m_connection.delete(Core.UNIFIED_DATASOURCE, query);
        m_connection.delete(Core.VIEW, query);
        m_connection.delete(Core.CONTENT, query);
        // Related content in the content service is removed last, after every Solr core delete
        // above has been sent.
        if (useContentService())
        {
            m_deleteRelatedSearchContentOperation.deleteContentRelatedTo(ids);
        }
    }

    /**
     * Returning false means project indexing is never skipped for any site.
     */
    @Override
    public boolean canSkipIndexing(IAuthenticatedUser user, int siteId)
    {
        return false;
    }

    @Override
    public List<IProject> getDomainEntitiesPaged(IAuthenticatedUser user, int siteId, int startId, int maxItems)
    {
        return m_projectService.getProjects(user, siteId, startId, maxItems);
    }

    @Override
    public List<Integer> getExistingIds(IAuthenticatedUser user, List<Integer> ids)
    {
        return m_projectService.getExistingProjectIds(user, ids);
    }

    @Override
    public void indexItems(IAuthenticatedUser processUser, Collection<IProject> projects)
    {
        // The callback receives the built documents and sends them to the mixed content core as
        // PROJECT content.
        m_updateHelper.indexSearchableContent(
            processUser,
            projects,
            this,
            documents -> m_updateHelper.sendToMixedContentCore(documents, ContentType.PROJECT));
    }

    @Override
    public void indexItemsWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive,
                                         SolrWriterProgress solrWriterProgress, DocumentIndexerFactory indexerFactory,
                                         IndexAction indexAction)
    {
        m_updateHelper.indexSearchableContentWithVersioning(
            user,
            ids,
            recursive,
            this,
            solrWriterProgress,
            indexerFactory,
            indexAction);
    }

    /**
     * Uses the first and last items as given, not the smallest and largest ids, so the range is
     * right only for a page ordered by id. For ids 5, 9 and 12 it returns Page of projects:
     * startId=5, endId=12, size=3. An empty page makes get(0) throw IndexOutOfBoundsException.
     */
    @Override
    public String describePage(List<IProject> pageOfItems)
    {
        final int startId = pageOfItems.get(0).getId();
        final int endId = pageOfItems.get(pageOfItems.size() - 1).getId();

        return "Page of projects: startId=" + startId + ", endId=" + endId + ", size=" + pageOfItems.size() + ".";
    }

    @Override
    public boolean useContentService()
    {
        return m_featureActivationService.isFeatureActive("DeployCRASS");
    }

    /**
     * The content service is primary only when both DeployCRASS and SearchProjectsWithCrass are
     * active. DeployCRASS alone still sends deletes to the content service but keeps Solr as the
     * primary search service.
     */
    @Override
    public SearchServiceType getPrimarySearchService()
    {
        boolean contentSerivceIsPrimary = useContentService() && m_featureActivationService.isFeatureActive(SEARCH_PROJECTS_WITH_CRASS_FEATURE_FLAG);
        return contentSerivceIsPrimary ? SearchServiceType.CONTENT_SERVICE : SearchServiceType.SOLR;
    }

    /**
     * Each Solr input document is turned into searchable content through the
     * ProjectSearchServiceMapper constructor.
     */
    @Override
    protected Function<SolrInputDocument, ISearchableContent> getContentExplorationMapper()
    {
        return ProjectSearchServiceMapper::new;
    }
}

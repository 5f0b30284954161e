package com.elverel.domain.solr;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.SearchServiceServerException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.search.SyncIndexResult;
import com.elverel.domain.solr.content.dataroles.DataRole;
import com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields;
import com.elverel.domain.solr.content.flows.Flow;
import com.elverel.domain.solr.content.lenses.Lens;
import com.elverel.domain.solr.content.metrics.SolrDocumentMetric;
import com.elverel.domain.solr.content.projects.Project;
import com.elverel.domain.solr.content.projects.ProjectName;
import com.elverel.domain.solr.content.views.View;
import com.elverel.domain.solr.content.workbooks.Workbook;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.core.CorePropertiesFactory;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.solr.exceptions.errorcodes.SolrErrorCode;
import com.elverel.domain.solr.schema.BaseDocumentFields;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.solr.Core;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Implementation of the search service backed by Solr.
 */
@UseDelayedInstantiationProxy(justification = "IndexBuilder needs to call into user and content services to retrieve" +
        " items to index.")
@Service
public class SearchService implements ISearchService {

    private Logger m_logger = LoggerFactory.getLogger(SearchService.class);

    private final IndexBuilder m_indexBuilder;

    private final IndexSynchronizer m_indexSynchronizer;

    private final ISolrConnection m_connection;

    private final ISolrReader m_solrReader;

    private final IAppConfig m_app;

    private final DocumentIndexerFactory m_indexerFactory;

    private final CorePropertiesFactory m_corePropertiesFactory;

    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    /**
     * One CoreProperties per Solr core, used to pick the core and field mapping for each query.
     */
    private final CoreProperties m_workbookCoreProperties;

    private final CoreProperties m_viewCoreProperties;

    private final CoreProperties m_flowCoreProperties;

    private final CoreProperties m_dataRoleProperties;

    private final CoreProperties m_lensProperties;

    private final CoreProperties m_projectCoreProperties;

    private final CoreProperties m_unifiedDatasourceCoreProperties;

    private final CoreProperties m_metricCoreProperties;


    /**
     * Index sync may only be started by the service process user. The actual work is delegated to
     * the index synchronizer.
     */
    static final SyncIndexResult syncIndexes_aroundBody0(final SearchService service,
            final IAuthenticatedUser processUser, final IJobProgressHandler jobProgressHandler,
            final JoinPoint point) {
        try {
            // The permission failure is thrown inside the try, so it also goes through rethrow$
            // below.
            if (!processUser.isServiceProcessUser()) {
                throw new PermissionDeniedException(
                        CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        "The user is not permitted to call this method");
            }
            return service.m_indexSynchronizer.syncIndexes(processUser, jobProgressHandler);
        } catch (Throwable thrown) {
            // Propagate any exception, checked ones included, without declaring it
            throw rethrow$(thrown);
        }
    }

    /**
     * Rebuilds every index from scratch, commits all cores, then logs Solr stats. Needs a system
     * administrator and searchserver.enabled. jobProgressHandler may be null, in which case no
     * progress is reported.
     */
    static final void rebuildIndexes_aroundBody2(final SearchService service, final IAuthenticatedUser user,
            final IJobProgressHandler jobProgressHandler, final JoinPoint point) {
        // Only system administrators may rebuild. This is checked before the search-server flag,
        // so a non-admin gets a permission error even when search is disabled.
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "The user is not permitted to call this method");
        }
        if (!service.m_app.getBool("searchserver.enabled")) {
            throw new SearchServiceServerException(SolrErrorCode.SOLR_NOT_ENABLED, "Search service is not available");
        }

        service.m_logger.info("Rebuilding Search Service index.");

        SearchProgressAdder jobProgressAdder = null;
        // A failed count is logged and then ignored. Indexing still runs, but with a null progress
        // adder, so no progress is reported.
        try {
            if (jobProgressHandler != null) {
                // Count the items to index across all sites to report progress
                int totalWorkUnit = service.m_crossSiteQueryHandler.makeCrossSiteQuery(
                        "Required to get accurate count of all items", () -> service._lambda$rebuildIndexes$0(user));
                jobProgressAdder = new SearchProgressAdder(jobProgressHandler, totalWorkUnit);
            }
        } catch (Exception exp) {
            service.m_logger.error("Failed to obtain total number of items to index", exp);
        }

        // Any SearchServiceServerException from building or committing is rewrapped as
        // SOLR_INDEXING_FAILED with recovery steps for the administrator. Other exceptions pass
        // through unwrapped.
        try {
            service.m_indexBuilder.buildServerIndex(user, jobProgressAdder);

            // Every core is committed after the build, including cores that got no new documents,
            // so nothing stays uncommitted.
            for (Core core : Core.values()) {
                service.m_logger.debug("Committing core = " + core);
                service.m_connection.commit(core);
            }
        } catch (SearchServiceServerException exp) {
            throw new SearchServiceServerException(
                    SolrErrorCode.SOLR_INDEXING_FAILED,
                    "An error occurred rebuilding the search index. Make sure all Tableau-related files and windows " +
                        "are closed, then stop the server, run \"tsm maintenance reset-searchserver\", and start the " +
                        "server again.", exp);
        } finally {
            // Runs whether indexing succeeded or failed, so the stats are logged either way. Any
            // error here is only logged, so it cannot replace an exception already leaving the try
            // block.
            try {
                SolrStats stats = service.m_solrReader.getStats();
                ObjectMapper mapper = new ObjectMapper();
                // Serializes fields directly, whatever their visibility, so SolrStats needs no
                // getters to show up in the log.
                mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
                String statsString = mapper.writeValueAsString(stats);

                service.m_logger.info("Indexing complete. SolrStats are " + statsString);
            } catch (Exception exp) {
                service.m_logger.error("Failed to gather solr stats", exp);
            }
        }
    }

    /**
     * Queries the view core with the caller's user params and per-user sanitized sort clauses, and
     * wraps each document as a View.
     */
    static final PageOfItems<View> getViews_aroundBody4(final SearchService service, final IAuthenticatedUser user,
            final FilterParams filterParams, final List<SortOrderClause> sortOrderClauses,
            final PagingParams pagingParams, final JoinPoint point) {
        final SolrDocumentList documentList =
                service.m_solrReader.query(
                        service.m_viewCoreProperties,
                        service.createUserParams(user),
                        filterParams,
                        service.getSanitizedSortOrderClausesForContent(sortOrderClauses, user),
                        pagingParams);

        final List<View> views = new ArrayList<>();
        for (SolrDocument document : documentList) {
            views.add(new View(document));
        }

        return service.createPageOfItems(documentList, views);
    }

    /**
     * Same as the view query, but on the workbook core, with the owner filter step first.
     */
    static final PageOfItems<Workbook> getWorkbooks_aroundBody6(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams,
            final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams, final JoinPoint point) {
        // Runs before the query, which uses the same filterParams, so any filter added here
        // applies to it. Workbooks pass true here, while flows, metrics, data roles and lenses
        // pass false.
        service.addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParams, true);
        final SolrDocumentList documentList =
                service.m_solrReader.query(
                        service.m_workbookCoreProperties,
                        service.createUserParams(user),
                        filterParams,
                        service.getSanitizedSortOrderClausesForContent(sortOrderClauses, user),
                        pagingParams);

        final List<Workbook> workbooks = new ArrayList<>();
        for (SolrDocument document : documentList) {
            workbooks.add(new Workbook(document));
        }

        return service.createPageOfItems(documentList, workbooks);
    }

    /**
     * Flows are queried only when the MaestroServerV1 feature is on.
     */
    static final PageOfItems<Flow> getFlows_aroundBody8(final SearchService service, final IAuthenticatedUser user,
            final FilterParams filterParams, final List<SortOrderClause> sortOrderClauses,
            final PagingParams pagingParams, final JoinPoint point) {
        // With the MaestroServerV1 feature off, an empty page is returned without querying Solr.
        if (!service.m_app.getBool("features.MaestroServerV1")) {
            return new PageOfItems<>(new ArrayList<>(), 0, false);
        }
        service.addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParams, false);
        final SolrDocumentList documentList =
                service.m_solrReader.query(
                        service.m_flowCoreProperties,
                        service.createUserParams(user),
                        filterParams,
                        service.getSanitizedSortOrderClausesForContent(sortOrderClauses, user),
                        pagingParams);

        final List<Flow> flows = new ArrayList<>();
        for (SolrDocument document : documentList) {
            flows.add(new Flow(document));
        }

        return service.createPageOfItems(documentList, flows);
    }

    /**
     * Same pattern as the other content queries, mapping each document to a SolrDocumentMetric.
     */
    static final PageOfItems<SolrDocumentMetric> getMetrics_aroundBody10(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams,
            final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams, final JoinPoint point) {
        service.addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParams, false);
        final SolrDocumentList documentList =
                service.m_solrReader.query(
                        service.m_metricCoreProperties,
                        service.createUserParams(user),
                        filterParams,
                        service.getSanitizedSortOrderClausesForContent(sortOrderClauses, user),
                        pagingParams);

        final List<SolrDocumentMetric> metrics = documentList.stream().map(SolrDocumentMetric::new).collect(Collectors.toList());
        return service.createPageOfItems(documentList, metrics);
    }

    /**
     * Same pattern as the other content queries, on the data role core.
     */
    static final PageOfItems<DataRole> getDataRoles_aroundBody12(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams,
            final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams, final JoinPoint point) {
        service.addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParams, false);
        final SolrDocumentList documentList =
            service.m_solrReader.query(
                service.m_dataRoleProperties,
                service.createUserParams(user),
                filterParams,
                service.getSanitizedSortOrderClausesForContent(sortOrderClauses, user),
                pagingParams);

        final List<DataRole> dataRoles = new ArrayList<>();
        for (SolrDocument document : documentList) {
            dataRoles.add(new DataRole(document));
        }

        return service.createPageOfItems(documentList, dataRoles);
    }

    /**
     * Same pattern as the other content queries, on the lens core.
     */
    static final PageOfItems<Lens> getLenses_aroundBody14(final SearchService service, final IAuthenticatedUser user,
            final FilterParams filterParams, final List<SortOrderClause> sortOrderClauses,
            final PagingParams pagingParams, final JoinPoint point) {
        service.addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParams, false);
        final SolrDocumentList documentList =
            service.m_solrReader.query(
                service.m_lensProperties,
                service.createUserParams(user),
                filterParams,
                service.getSanitizedSortOrderClausesForContent(sortOrderClauses, user),
                pagingParams);

        final List<Lens> lenses = new ArrayList<>();
        for (SolrDocument document : documentList) {
            lenses.add(new Lens(document));
        }

        return service.createPageOfItems(documentList, lenses);
    }

    /**
     * Projects get no owner filter step, unlike workbooks, flows, metrics, data roles and lenses.
     */
    static final PageOfItems<Project> getProjects_aroundBody16(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams,
            final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams, final JoinPoint point) {
        final SolrDocumentList documentList =
                service.m_solrReader.query(
                        service.m_projectCoreProperties,
                        service.createUserParams(user),
                        filterParams,
                        service.getSanitizedSortOrderClausesForContent(sortOrderClauses, user),
                        pagingParams);
        final List<Project> projects = new ArrayList<>();
        for (SolrDocument document : documentList) {
            projects.add(new Project(document));
        }
        return service.createPageOfItems(documentList, projects);
    }

    /**
     * Uses queryNames instead of query on the project core, and wraps each document as a
     * ProjectName.
     */
    static final PageOfItems<ProjectName> getProjectsNames_aroundBody18(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams,
            final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams, final JoinPoint point) {
        final SolrDocumentList documentList =
                service.m_solrReader.queryNames(
                        service.m_projectCoreProperties,
                        service.createUserParams(user),
                        filterParams,
                        service.getSanitizedSortOrderClausesForContent(sortOrderClauses, user),
                        pagingParams);
        final List<ProjectName> projectNames = new ArrayList<>();
        for (SolrDocument document : documentList) {
            projectNames.add(new ProjectName(document));
        }
        return service.createPageOfItems(documentList, projectNames);
    }

    /**
     * Returns workbook, view, datasource and child project counts for each requested project, as
     * visible to the user.
     */
    static final Map<Integer, IProject.ContentsCounts> getProjectsContentsCounts_aroundBody20(final SearchService service,
            final IAuthenticatedUser user, final List<Integer> projectIds, final JoinPoint point) {
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        // Each content type is counted in its own core with the same user params, so all four
        // counts see the same visibility rules.
        final Map<Integer, Integer> projectIdToChildProjectCountMap = service.m_solrReader.getProjectsContentsCounts(service.m_projectCoreProperties, userParams, projectIds);
        final Map<Integer, Integer> projectIdToWorkbookCountMap = service.m_solrReader.getProjectsContentsCounts(service.m_workbookCoreProperties, userParams, projectIds);
        final Map<Integer, Integer> projectIdToViewCountMap = service.m_solrReader.getProjectsContentsCounts(service.m_viewCoreProperties, userParams, projectIds);

        // Datasources are counted in groups on DATASOURCE_ID, so the count is per datasource id
        // rather than per indexed document.
        ISolrReader.GroupedParams groupedParams = new ISolrReader.GroupedParams(UnifiedDatasourceDocumentFields.DATASOURCE_ID.getName());
        final Map<Integer, Integer> projectIdToDatasourceCountMap = service.m_solrReader.getProjectsContentsCountsGroup(
                service.m_unifiedDatasourceCoreProperties, userParams, projectIds, groupedParams);

        // Every requested project id gets an entry, and counts missing from a map become 0. For
        // example, ids [5, 7] with workbook counts {5: 3} give workbookCount 3 for 5 and 0 for 7.
        // A duplicate id just writes the same entry twice.
        final Map<Integer, IProject.ContentsCounts> returnValue = Maps.newHashMap();

        for (Integer projectId : projectIds) {
            IProject.ContentsCounts contentsCounts = new IProject.ContentsCounts();

            Integer count = projectIdToWorkbookCountMap.get(projectId);
            contentsCounts.workbookCount = count == null ? 0 : count;
            count = projectIdToViewCountMap.get(projectId);
            contentsCounts.viewCount = count == null ? 0 : count;
            count = projectIdToDatasourceCountMap.get(projectId);
            contentsCounts.datasourceCount = count == null ? 0 : count;
            count = projectIdToChildProjectCountMap.get(projectId);
            contentsCounts.childProjectCount = count == null ? 0 : count;

            returnValue.put(projectId, contentsCounts);
        }

        return returnValue;
    }

    /**
     * Returns child project counts for each requested id, with 0 where the reader has none.
     */
    static final Map<Integer, Integer> getProjectsImmediateChildProjectsCounts_aroundBody22(final SearchService service,
            final IAuthenticatedUser user, final List<Integer> projectIds, final JoinPoint point) {
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        final Map<Integer, Integer> projectIdToChildProjectCountMap =
                service.m_solrReader.getProjectsContentsCounts(service.m_projectCoreProperties, userParams, projectIds);
        // Fills in 0 for requested ids the reader did not return. The reader's map is changed in
        // place and returned, so it must be modifiable. Entries for ids outside projectIds are
        // kept.
        for (Integer projectId : projectIds) {
            final Integer childProjectCount = projectIdToChildProjectCountMap.get(projectId);
            if (childProjectCount == null) {
                projectIdToChildProjectCountMap.put(projectId, 0);
            }
        }
        return projectIdToChildProjectCountMap;
    }

    /**
     * Counts come straight from the reader, so projects with no matches may be absent rather than
     * 0.
     */
    static final Map<Integer, Integer> getProjectIdToWorkbookCountMap_aroundBody24(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getProjectsContentsCounts(service.m_workbookCoreProperties, userParams, filterParams);
    }


    static final Map<Integer, Integer> getProjectIdToFlowCountMap_aroundBody26(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getProjectsContentsCounts(service.m_flowCoreProperties, userParams, filterParams);
    }

    static final Map<Integer, Integer> getProjectIdToDataRoleCountMap_aroundBody28(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getProjectsContentsCounts(service.m_dataRoleProperties, userParams, filterParams);
    }

    static final Map<Integer, Integer> getProjectIdToLensCountMap_aroundBody30(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getProjectsContentsCounts(service.m_lensProperties, userParams, filterParams);
    }

    static final Map<Integer, Integer> getProjectIdToViewCountMap_aroundBody32(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getProjectsContentsCounts(service.m_viewCoreProperties, userParams, filterParams);
    }

    /**
     * Same grouped DATASOURCE_ID counting as getProjectsContentsCounts, filtered by filterParams
     * instead of a list of ids.
     */
    static final Map<Integer, Integer> getProjectIdToDatasourceCountMap_aroundBody34(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        final ISolrReader.UserParams userParams = service.createUserParams(user);
        final ISolrReader.GroupedParams groupedParams = new ISolrReader.GroupedParams(UnifiedDatasourceDocumentFields.DATASOURCE_ID.getName());
        return service.m_solrReader.getProjectsContentsCountsGroup(service.m_unifiedDatasourceCoreProperties, userParams, filterParams, groupedParams);
    }

    static final Map<Integer, Integer> getProjectIdToMetricCountMap_aroundBody36(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getProjectsContentsCounts(service.m_metricCoreProperties, userParams, filterParams);
    }

    /**
     * Returns one facet entry per owner, holding the owner id, owner name and item count.
     */
    static final PageOfItems<FacetResult> getOwnerNamesWithCounts_aroundBody38(final SearchService service,
            final IAuthenticatedUser user, final SearchIndexEntityType entityType, final FilterParams filterParams,
            final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams, final JoinPoint point) {
        // The entity type picks the indexer, and the indexer's core picks the field mapping. An
        // entity type whose core has no owner id or owner name field is rejected below.
        final Core core = service.m_indexerFactory.getIndexer(entityType).getCore();
        final CoreProperties coreProperties = service.m_corePropertiesFactory.getProperties(core);
        final BaseDocumentFields.DocumentField ownerIdField =
                coreProperties.getByPublicField(PublicField.OWNER_ID).getDocumentField();
        final BaseDocumentFields.DocumentField ownerNameField =
                coreProperties.getByPublicField(PublicField.OWNER_NAME).getDocumentField();
        BaseDocumentFields.DocumentField groupedCountField = null;

        // For datasources, owners are counted by grouping on DATASOURCE_ID rather than by raw
        // documents. Other entity types have no grouped count field.
        if (entityType == SearchIndexEntityType.DATASOURCE) {
            groupedCountField = UnifiedDatasourceDocumentFields.DATASOURCE_ID;
        }

        if (ownerIdField == null || ownerNameField == null) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, entityType + " is not supported for owner counts");
        }

        // The grouped count field is requested only when one is set, so non-datasource queries
        // fetch just the two owner fields.
        final Collection<BaseDocumentFields.DocumentField> requiredFields;
        if (groupedCountField == null) {
            requiredFields = Arrays.asList(ownerIdField, ownerNameField);
        } else {
            requiredFields = Arrays.asList(ownerIdField, ownerNameField, groupedCountField);
        }

        String groupedCountFieldName = groupedCountField == null ? null : groupedCountField.getName();

        final ISolrReader.GroupedResult result = service.m_solrReader.queryGroup(
                coreProperties,
                service.createUserParams(user),
                filterParams,
                sortOrderClauses,
                pagingParams,
                new ISolrReader.GroupedParams(ownerIdField.getName()),
                false,
                groupedCountFieldName,
                requiredFields);

        List<FacetResult> entries = new ArrayList<>();
        for (SolrDocument document : result.documents) {
            // The owner id field must hold an Integer. Group counts are keyed by its string form,
            // so owner 42 is looked up as "42".
            Integer ownerId = (Integer) ownerIdField.getFieldValueFromDocument(document);
            String ownerName = (String) ownerNameField.getFieldValueFromDocument(document);
            FacetResult entry =
                    new FacetResult(
                            ownerId, ownerName, result.groupsToCounts.get(ownerId.toString()).intValue());
            entries.add(entry);
        }
        // Paging for owner facets is built from the grouped result and the caller's paging params,
        // not from a document list.
        return service.createPageOfItems(result, pagingParams, entries);
    }

    /**
     * Maps each tag to the number of matching workbooks the user can see.
     */
    static final Map<String, Integer> getTagToWorkbookCountMap_aroundBody40(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getTaggedCounts(service.m_workbookCoreProperties, userParams, filterParams);
    }

    /**
     * Maps each tag to the number of matching views the user can see.
     */
    static final Map<String, Integer> getTagToViewCountMap_aroundBody42(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getTaggedCounts(service.m_viewCoreProperties, userParams, filterParams);
    }

    /**
     * Maps each tag to the number of matching flows the user can see.
     */
    static final Map<String, Integer> getTagToFlowCountMap_aroundBody44(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getTaggedCounts(service.m_flowCoreProperties, userParams, filterParams);
    }

    /**
     * Maps each tag to the number of matching metrics the user can see.
     */
    static final Map<String, Integer> getTagToMetricCountMap_aroundBody46(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getTaggedCounts(service.m_metricCoreProperties, userParams, filterParams);
    }

}

package com.elverel.domain.solr;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.solr.content.datasources.UnifiedDataConnectionSolrStatType;
import com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields;
import com.elverel.domain.solr.content.flows.FlowFavoritesInfo;
import com.elverel.domain.solr.content.metrics.MetricSolrStatType;
import com.elverel.domain.solr.content.views.ViewSolrStatType;
import com.elverel.domain.solr.content.workbooks.WorkbookSolrStatType;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.stereotype.Service;

/**
 * {@link ISearchService} implementation.
 */
@Service
@UseDelayedInstantiationProxy(justification="IndexBuilder needs to call into user and content services to retrieve items to index.")
public class SearchService implements ISearchService {

    @Instrumented(value = "service.search.getOwnerNamesWithCounts")
    @Override
    public PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser user, SearchIndexEntityType type, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        ISolrReader.UserParams userParams = createUserParams(user);

        // The core is chosen from type. Every other query here uses a fixed core field.
        CoreProperties coreProperties = getCoreProperties(type);

        // Facets run over the favorites parent field of whichever core type selects.
        return m_solrReader.getFacetCountsForAllResults(coreProperties, userParams, filterParams, coreProperties.getFavoritesParentFieldName(), "", sortOrderClauses, pagingParams);
    }

    @Instrumented(value = "service.search.getTagToWorkbookCountMap")
    @Override
    public Map<String, Integer> getTagToWorkbookCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        ISolrReader.UserParams userParams = createUserParams(user);

        // Each tag count method differs only in the core it queries, which fixes the content type
        // counted.
        return m_solrReader.getTaggedCounts(m_workbookCoreProperties, userParams, filterParams);
    }

    @Instrumented(value = "service.search.getTagToViewCountMap")
    @Override
    public Map<String, Integer> getTagToViewCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        ISolrReader.UserParams userParams = createUserParams(user);

        return m_solrReader.getTaggedCounts(m_viewCoreProperties, userParams, filterParams);
    }

    @Instrumented(value = "service.search.getTagToFlowCountMap")
    @Override
    public Map<String, Integer> getTagToFlowCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        ISolrReader.UserParams userParams = createUserParams(user);

        return m_solrReader.getTaggedCounts(m_flowCoreProperties, userParams, filterParams);
    }

    @Instrumented(value = "service.search.getTagToMetricCountMap")
    @Override
    public Map<String, Integer> getTagToMetricCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        ISolrReader.UserParams userParams = createUserParams(user);

        return m_solrReader.getTaggedCounts(m_metricCoreProperties, userParams, filterParams);
    }

    @Instrumented(value = "service.search.getConnectionTypeToDataSourceCountMap")
    @Override
    public Map<String, Integer> getConnectionTypeToDataSourceCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        ISolrReader.UserParams userParams = createUserParams(user);

        // Both connection-type counts use the unified datasource core and the FORMAT field. Only
        // the second field differs: DATASOURCE_ID here, CONNECTION_ID in the next method.
        return m_solrReader.getGroupedContentCounts(m_unifiedDatasourceCoreProperties, userParams, filterParams, UnifiedDatasourceDocumentFields.FORMAT.getName(), UnifiedDatasourceDocumentFields.DATASOURCE_ID.getName());
    }

    @Instrumented(value = "service.search.getConnectionTypeToDataConnectionCountMap")
    @Override
    public Map<String, Integer> getConnectionTypeToDataConnectionCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        ISolrReader.UserParams userParams = createUserParams(user);

        return m_solrReader.getGroupedContentCounts(m_unifiedDatasourceCoreProperties, userParams, filterParams, UnifiedDatasourceDocumentFields.FORMAT.getName(), UnifiedDatasourceDocumentFields.CONNECTION_ID.getName());
    }

    @Instrumented(value = "service.search.getProjectIdToDataConnectionCountMap")
    @Override
    public Map<Integer, Integer> getProjectIdToDataConnectionCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        ISolrReader.UserParams userParams = createUserParams(user);

        // Counts are taken on CONNECTION_ID_PROJECT_ID and keyed by Integer, unlike the
        // String-keyed tag and format maps.
        return m_solrReader.getCountsByFieldAsInts(m_unifiedDatasourceCoreProperties, userParams, filterParams, UnifiedDatasourceDocumentFields.CONNECTION_ID_PROJECT_ID.getName());
    }

    /**
     * Not supported for databases; implemented only to satisfy ISearchService.
     * @return N/A
     * @throws RuntimeException all the time.
     */
    @Override
    public Map<Integer, Integer> getProjectIdToDatabaseCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        throw new RuntimeException("Operation not supported for databases.");
    }

    /**
     * Not supported for tables; implemented only to satisfy ISearchService.
     * @return N/A
     * @throws RuntimeException all the time.
     */
    @Override
    public Map<Integer, Integer> getProjectIdToTableCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        throw new RuntimeException("Operation not supported for tables.");
    }

    @Instrumented(value = "service.search.getTagToDataConnectionCountMap")
    @Override
    public Map<String, Integer> getTagToDataConnectionCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        ISolrReader.UserParams userParams = createUserParams(user);

        return m_solrReader.getTaggedCounts(m_unifiedDatasourceCoreProperties, userParams, filterParams);
    }

    @Instrumented(value = "service.search.getMaxStatsMap")
    @Override
    public Map<String, Long> getMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams, ContentType contentType, Collection<String> statParams) {
        ISolrReader.UserParams userParams = createUserParams(user);

        // contentType must not be null, since equals is called on it. Any type other than these
        // five throws UnsupportedOperationException, and only after user params have already been
        // built.
        if (contentType.equals(ContentType.VIEW))
            return getMaxStatsMapForViews(userParams, filterParams, statParams);
        else if (contentType.equals(ContentType.WORKBOOK))
            return getMaxStatsMapForWorkbooks(user, userParams, filterParams, statParams);
        else if (contentType.equals(ContentType.UNIFIED_DATA_SOURCE))
            return getMaxStatsMapForUnifiedDatasources(user, userParams, filterParams, statParams);
        else if (contentType.equals(ContentType.FLOW))
            return getMaxStatsMapForFlows(user, userParams, filterParams, statParams);
        else if (contentType.equals(ContentType.METRIC))
            return getMaxStatsMapForMetrics(user, userParams, filterParams, statParams);
        else
            throw new UnsupportedOperationException("Content type " + contentType.toString() + " does not support the getMaxStats operation");
    }

    @Override
    public Map<String, Integer> getTagToDatasourceCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        ISolrReader.UserParams userParams = createUserParams(user);
        // This groups on DATASOURCE_ID. getTagToDataConnectionCountMap uses the same core but
        // passes no grouping.
        ISolrReader.GroupedParams groupedParams = new ISolrReader.GroupedParams(UnifiedDatasourceDocumentFields.DATASOURCE_ID.getName());
        return m_solrReader.getTaggedCountsGroup(m_unifiedDatasourceCoreProperties, userParams, filterParams, groupedParams);
    }

    private Map<String, Long> getMaxStatsMapForViews(ISolrReader.UserParams userParams, FilterParams filterParams, Collection<String> statParams) {
        // To perform getMaxStats, we need to convert the client stat names to SOLR field names
        Set<String> solrFieldNames = new HashSet<String>();
        for (String clientStatName : statParams) {
            // Names are collected into a set, so client names that map to the same Solr field are
            // queried once. An empty statParams still reaches getMaxStats, with an empty set.
            solrFieldNames.add(ViewSolrStatType.fromClientName(clientStatName).toSolrName());
        }

        Map<String, Long> statsMap = m_solrReader.getMaxStats(m_viewCoreProperties, userParams, filterParams, solrFieldNames);

        // Convert the solr field name keys to client-facing stat names
        Map<String, Long> result = new HashMap<>();
        for (Map.Entry<String, Long> stat : statsMap.entrySet()) {
            // The result holds only the keys that the reader returned, translated back to client
            // names. A requested stat missing from statsMap is absent from the result, not zero.
            result.put(ViewSolrStatType.fromSolrName(stat.getKey()).toClientName(), stat.getValue());
        }
        return result;
    }

    private Map<String, Long> getMaxStatsMapForWorkbooks(IAuthenticatedUser user, ISolrReader.UserParams userParams, FilterParams filterParams, Collection<String> statParams) {
        // This runs before getMaxStats because it receives the same filterParams object that the
        // query reads. The object is the caller's own, so any change made here is also visible to
        // the caller after this method returns. Views skip this step.
        addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParams, true);

        // To perform getMaxStats, we need to convert the client stat names to SOLR field names
        Set<String> solrFieldNames = new HashSet<String>();
        for (String clientStatName : statParams) {
            solrFieldNames.add(WorkbookSolrStatType.fromClientName(clientStatName).toSolrName());
        }

        Map<String, Long> statsMap = m_solrReader.getMaxStats(m_workbookCoreProperties, userParams, filterParams, solrFieldNames);

        // Convert the solr field name keys to client-facing stat names
        Map<String, Long> result = new HashMap<>();
        for (Map.Entry<String, Long> stat : statsMap.entrySet()) {
            result.put(WorkbookSolrStatType.fromSolrName(stat.getKey()).toClientName(), stat.getValue());
        }
        return result;
    }

    private Map<String, Long> getMaxStatsMapForUnifiedDatasources(IAuthenticatedUser user, ISolrReader.UserParams userParams, FilterParams filterParams, Collection<String> statParams) {
        // The owner filter goes in before the query, as it does for workbooks.
        addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParams, true);

        // To perform getMaxStats, we need to convert the client stat names to SOLR field names
        Set<String> solrFieldNames = new HashSet<String>();
        for (String clientStatName: statParams) {
            solrFieldNames.add(UnifiedDataConnectionSolrStatType.fromClientName(clientStatName).toSolrName());
        }
        Map<String, Long> statsMap = m_solrReader.getMaxStats(m_unifiedDatasourceCoreProperties, userParams, filterParams, solrFieldNames);

        // Convert the solr field name keys to client-facing stat names
        Map<String, Long> result = new HashMap<>();
        for (Map.Entry<String, Long> stat: statsMap.entrySet()) {
            result.put(UnifiedDataConnectionSolrStatType.fromSolrName(stat.getKey()).toClientName(), stat.getValue());
        }
        return result;
    }

    /**
     * Unlike the other max-stat helpers, this one allocates its result map before the flag check,
     * so the early return and the normal path hand back the same map.
     */
    private Map<String, Long> getMaxStatsMapForFlows(IAuthenticatedUser user, ISolrReader.UserParams userParams,
                                                     FilterParams filterParams, Collection<String> statParams) {
        Map<String, Long> result = new HashMap<>();
        // When the "features.MaestroServerV1" flag is off, this returns the empty map made above
        // without querying Solr and without applying the owner filter. Callers get no keys rather
        // than zeros.
        if (!m_app.getBool("features.MaestroServerV1")) return result;

        addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParams, true);

        // To perform getMaxStats, we need to convert the client stat names to SOLR field names
        Set<String> solrFieldNames = new HashSet<String>();
        for (String clientStatName : statParams) {
            solrFieldNames.add(FlowFavoritesInfo.StatType.fromClientName(clientStatName).toSolrName());
        }

        Map<String, Long> statsMap = m_solrReader.getMaxStats(m_flowCoreProperties, userParams, filterParams, solrFieldNames);

        // Convert the solr field name keys to client-facing stat names
        for (Map.Entry<String, Long> stat : statsMap.entrySet()) {
            // Entries are written into the map created before the flag check.
            result.put(FlowFavoritesInfo.StatType.fromSolrName(stat.getKey()).toClientName(), stat.getValue());
        }
        return result;
    }

    private Map<String, Long> getMaxStatsMapForMetrics(IAuthenticatedUser user, ISolrReader.UserParams userParams, FilterParams filterParams, Collection<String> statParams) {
        // The owner filter goes in before the query, as it does for workbooks.
        addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParams, true);

        // To perform getMaxStats, we need to convert the client stat names to SOLR field names
        Set<String> solrFieldNames = new HashSet<String>();
        for (String clientStatName: statParams) {
            solrFieldNames.add(MetricSolrStatType.fromClientName(clientStatName).toSolrName());
        }

        Map<String, Long> statsMap = m_solrReader.getMaxStats(m_metricCoreProperties, userParams, filterParams, solrFieldNames);

        // Convert the solr field name keys to client-facing stat names
        Map<String, Long> result = new HashMap<>();
        for (Map.Entry<String, Long> stat: statsMap.entrySet()) {
            result.put(MetricSolrStatType.fromSolrName(stat.getKey()).toClientName(), stat.getValue());
        }
        return result;
    }

    /**
     * m_solrReader serves every query in this class. m_app is read only for the flow feature flag.
     */
    private final ISolrReader m_solrReader;
    private final IAppConfig m_app;

    private final CoreProperties m_workbookCoreProperties;
    private final CoreProperties m_viewCoreProperties;
    private final CoreProperties m_flowCoreProperties;
    /**
     * This one core backs the datasource and data connection counts, their tag counts, and the
     * unified datasource max stats.
     */
    private final CoreProperties m_unifiedDatasourceCoreProperties;
    private final CoreProperties m_metricCoreProperties;
}

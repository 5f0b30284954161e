/*
 * Decides, for each requested view, whether its data can be fetched by querying a data catalog in
 * two rounds scoped to one site. First the views are looked up page by page and kept only if the
 * freshness filter says their datasource was updated recently. Then the distinct workbooks of
 * those views are looked up, and a workbook qualifies only when every datasource it reaches has
 * extracts. A view maps to true only if it passed the freshness filter and its workbook qualifies;
 * every other requested view maps to false. All catalog calls go through one wrapper that turns
 * catalog error codes into a skipped page, a transient exception or a runtime exception.
 */
package com.elverel.recommendations.datamonitoring.datacatalog;

import com.elverel.catalog.CatalogApolloClient;
import com.elverel.catalog.GetViewExtractStatusByLuidsQuery;
import com.elverel.catalog.GetViewExtractStatusByLuidsQuery.View;
import com.elverel.catalog.GetWorkbooksExtractStatusQuery;
import com.elverel.catalog.GraphRequestException;
import com.elverel.catalog.fragment.EmbeddedDatasourceExtractStatus;
import com.elverel.recommendations.datamonitoring.interfaces.IRemoteDataCatalogClient;
import com.elverel.recommendations.datamonitoring.interfaces.TransientDataMonitoringException;
import com.elverel.recommendations.datamonitoring.selection.Logging;

import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Function;

import static java.util.Collections.emptyList;
import static java.util.stream.Collectors.counting;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;
import static java.util.stream.Collectors.toSet;
import static org.apache.commons.collections4.ListUtils.partition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataCatalogQueryRunner implements IRemoteDataCatalogClient {
    private final Logger m_logger = LoggerFactory.getLogger(DataCatalogQueryRunner.class);
    
    /**
     * Page sizes handed to partition; at 1, every luid gets its own catalog request, so five views
     * cost five view queries.
     */
    private static final int VIEWS_PAGE_SIZE = 1;
    private static final int WORKBOOK_QUERY_PAGE_SIZE = 1; 

    private final DataCatalogClientInitializer m_dataCatalogClientInitializer;
    private final ViewExtractFreshnessFilter m_viewExtractFreshnessFilter;

    @Autowired
    public DataCatalogQueryRunner(DataCatalogClientInitializer dataCatalogClientInitializer,
                                  ViewExtractFreshnessFilter viewExtractFreshnessFilter) {
        this.m_dataCatalogClientInitializer = dataCatalogClientInitializer;
        this.m_viewExtractFreshnessFilter = viewExtractFreshnessFilter;
    }
    
    /**
     * The batch result seeds every requested luid with false, so this returns false rather than
     * null when the catalog knows nothing of the view.
     */
    public boolean isDatasourcesSuitableForDataFetching(String viewLuid, int siteId) {
        Map<String, Boolean> viewLuidToIfDatasourceSuitableForDataFetching =
                areDatasourcesSuitableForDataFetching(Arrays.asList(viewLuid), siteId);
        return viewLuidToIfDatasourceSuitableForDataFetching.get(viewLuid);
    }

    public Map<String, Boolean> areDatasourcesSuitableForDataFetching(List<String> viewLuids, int siteId) {
        // Returns before any catalog call or log line.
        if (viewLuids.isEmpty()) {
            return Collections.emptyMap();
        }

        // Seeding every luid with false keeps views that the catalog drops or filters out in the
        // result; toMap without a merge function throws IllegalStateException if the same luid is
        // requested twice.
        Map<String, Boolean> extractStatuses = viewLuids.stream().collect(toMap(
                viewLuid -> viewLuid,
                viewLuid -> false));

        Instant startTime = Instant.now();
        Map<String, Boolean> results = inquireDatacatalogOnDatasourceSuitabilityForDataFetching(viewLuids, siteId);
        // Found results overwrite the false defaults.
        extractStatuses.putAll(results);

        // In the log, a count is null rather than zero when no entry has that value.
        Map<Boolean, Long> counts =
                extractStatuses.values().stream().collect(groupingBy(Function.identity(), counting()));
        m_logger.info(
                "areDatasourcesSuitableForDataFetching took {} ms. Found {} extract statuses for {} requested in site {}: "
                + " true: {}, false: {}, contains null key: {}, null key value: {}",
                duration(startTime), results.size(), viewLuids.size(), siteId,
                counts.get(true), counts.get(false),
                extractStatuses.containsKey(null), extractStatuses.get(null));

        return extractStatuses;
    }

    private long duration(Instant startTime) {
        return Instant.now().toEpochMilli() - startTime.toEpochMilli();
    }

    /**
     * Runs one catalog request and maps its failures. NODE_LIMIT_EXCEEDED and TIME_LIMIT_EXCEEDED
     * return null, which callers filter out, so that page's items are absent and end up false.
     * BACKFILL_RUNNING becomes a TransientDataMonitoringException, and any other graph error
     * becomes a RuntimeException. Exceptions thrown inside the first catch are not caught by the
     * second, so they propagate as thrown. Codes are checked in this order, so a node-limit code
     * wins over a backfill code in the same error.
     */
    private <T> T handlDataCatalogExceptions(Callable<T> dataCatalogRequest) {
        Instant startTime = Instant.now();
        try {
            T result = dataCatalogRequest.call();
            m_logger.info("Data catalog request took {} ms.", duration(startTime));
            return result;
        } catch (GraphRequestException e) {
            if (hasErrorWithCode(e, "NODE_LIMIT_EXCEEDED")) {
                m_logger.error("NODE_LIMIT_EXCEEDED while querying Data Catalog. duration=" + duration(startTime), e);
                return null;
            } else if (hasErrorWithCode(e, "TIME_LIMIT_EXCEEDED")) {
                m_logger.error("TIME_LIMIT_EXCEEDED while querying Data Catalog. duration=" + duration(startTime), e);
                return null;
            } else if (hasErrorWithCode(e, "BACKFILL_RUNNING")) {
                String message = "BACKFILL_RUNNING while querying Data Catalog. duration=" + duration(startTime);
                m_logger.error(message, e);
                throw new TransientDataMonitoringException(message, e);
            } else {
                throw new RuntimeException("GraphRequestException calling data catalog", e);
            }
        } catch (Exception e) {
            throw new RuntimeException("Error calling data catalog. duration=" + duration(startTime), e);
        }
    }

    private boolean hasErrorWithCode(GraphRequestException exception, String errorCode) {
        return exception.getErrorCodes().contains(errorCode);
    }
    
    private Map<String, Boolean> inquireDatacatalogOnDatasourceSuitabilityForDataFetching(
            List<String> viewLuids, int siteId) {
        CatalogApolloClient catalogApolloClient = m_dataCatalogClientInitializer.getCatalogApolloClient();
        Map<String, String> headers = new HashMap<>();
        // The site-id header scopes every query made in this pass to the given site.
        headers.put("site-id", Integer.toString(siteId));

        List<View> recentExtractViews = queryRecentExtractViews(viewLuids, catalogApolloClient, headers);

        // Views with no workbook luid are dropped here, and distinct makes a workbook shared by
        // several views be queried once.
        List<String> workbookLuids = recentExtractViews.stream()
                .map(view -> getWorkbookLuidFromView(view))
                .filter(luid -> luid != null && !luid.isEmpty())
                .distinct()
                .collect(toList());

        List<GetWorkbooksExtractStatusQuery.Workbook> allWorkbooks =
                queryWorkbookExtractStatus(workbookLuids, catalogApolloClient, headers);

        Set<String> workbooksBasedOnExtractOnly =
                allWorkbooks.stream()
                        .filter(workbook ->  isWorkbookBasedOnExtractOnly(workbook))
                        .map(workbook -> workbook.luid())
                        .filter(luid -> luid != null && !luid.isEmpty())
                        .collect(toSet());

        Map<String, Boolean> viewLuidToDatasourceSuitabilityForDataFetching = new HashMap<>();
        int viewsInWorkbooksBasedOnLiveDatasourcesCount = 0;
        // A view whose workbook luid is null always gets false, because the set holds no nulls. A
        // luid returned twice keeps its last value.
        for (View view : recentExtractViews) {
            boolean extractStatus = workbooksBasedOnExtractOnly.contains(getWorkbookLuidFromView(view));
            if (!extractStatus) {
                viewsInWorkbooksBasedOnLiveDatasourcesCount++;
            }
            viewLuidToDatasourceSuitabilityForDataFetching.put(view.luid(), extractStatus);
        }
        // Counts every requested view the freshness filter did not keep, including views the
        // catalog never returned. For example, 10 requested, 7 returned and 4 fresh gives 6.
        int viewsWithoutRecentlyUpdatedExtractsCount = viewLuids.size() - recentExtractViews.size();

        m_logger.info("Returning extract status for {} out of {} requested views. {} have extractStatus"
                + " false: {} were from workbooks based on live datasources; {} were based on extracts"
                + " without recent refreshes.",
                viewLuidToDatasourceSuitabilityForDataFetching.size(), viewLuids.size(),
                viewsInWorkbooksBasedOnLiveDatasourcesCount + viewsWithoutRecentlyUpdatedExtractsCount,
                viewsInWorkbooksBasedOnLiveDatasourcesCount,
                viewsWithoutRecentlyUpdatedExtractsCount);

        return viewLuidToDatasourceSuitabilityForDataFetching;
    }

    private List<View> queryRecentExtractViews(List<String> viewLuids,
                                               CatalogApolloClient catalogApolloClient,
                                               Map<String, String> headers) {

        // Pages are queried one after another, and pages that hit a limit error come back null and
        // are dropped.
        List<GetViewExtractStatusByLuidsQuery.View> allViews =
                partition(viewLuids, VIEWS_PAGE_SIZE)
                        .stream()
                        .map(viewLuidsPage -> handlDataCatalogExceptions(
                                  () -> catalogApolloClient.getGetViewExtractStatusByLuids(headers, viewLuidsPage)))
                        .filter(Objects::nonNull)
                        .flatMap(Collection::stream)
                        .collect(toList());
        
        // One reference time is taken after all pages return, so every view is judged against the
        // same instant.
        Instant queryStartTime = Instant.now();
        List<View> recentExtractViews = allViews.stream()
                .filter(view -> m_viewExtractFreshnessFilter.hasViewDatasourceUpdatedRecently(view, queryStartTime))
                .collect(toList());
        m_logger.info("Queried {} view luids for {} views using page size of {}. {} had recent extracts.",
                viewLuids.size(), allViews.size(), VIEWS_PAGE_SIZE, recentExtractViews.size());
        return recentExtractViews;
    }

    private List<GetWorkbooksExtractStatusQuery.Workbook> queryWorkbookExtractStatus(
            List<String> workbookLuids,
            CatalogApolloClient catalogApolloClient,
            Map<String, String> headers) {

        List<GetWorkbooksExtractStatusQuery.Workbook> allWorkbooks = emptyList();
        // An empty luid list skips the catalog entirely, and the log then reports zero workbooks.
        if (!workbookLuids.isEmpty()) {
            allWorkbooks = partition(workbookLuids, WORKBOOK_QUERY_PAGE_SIZE)
                        .stream()
                        .map(workbookLuidsPage -> handlDataCatalogExceptions(
                                () -> catalogApolloClient.getWorkbooksExtractStatus(headers, workbookLuidsPage)))
                        .filter(Objects::nonNull)
                        .flatMap(Collection::stream)
                        .collect(toList());
        }

        m_logger.info("Queried {} workbook luids for {} workbooks using page size of {}",
                workbookLuids.size(), allWorkbooks.size(), WORKBOOK_QUERY_PAGE_SIZE);
        
        return allWorkbooks;
    } 

    /**
     * Missing workbook and empty luid both come back as null, so callers treat them alike.
     */
    private String getWorkbookLuidFromView(View view) {
        if (view == null || view.workbook() == null
                || view.workbook().luid() == null
                || view.workbook().luid().isEmpty()) {
            return null;
        }
        return view.workbook().luid();
    }

    /**
     * Gathers datasource infos from every embedded datasource into a set that deduplicates by id,
     * so an upstream datasource reached through several fields counts once. If two infos share an
     * id, only the first one added is kept.
     */
    private boolean isWorkbookBasedOnExtractOnly(GetWorkbooksExtractStatusQuery.Workbook workbook) {
        Set<DatasourceInfo> datasourceInfos = workbook
                .embeddedDatasources()
                .stream()
                .map(embeddedDatasource -> embeddedDatasource.fragments().embeddedDatasourceExtractStatus())
                .flatMap(extractStatus -> getDatasourceInfos(extractStatus).stream())
                .collect(toSet());

        m_logger.info(Logging.format(
                "GetWorkbooksExtractStatusQuery for workbookId={}, workbookLuid={}, {}",
                workbook.id(), workbook.luid(), DatasourceInfoStatistics.create(datasourceInfos)));

        // An empty set means false. For example, one extract datasource plus one live datasource
        // also gives false.
        return !datasourceInfos.isEmpty()
               && datasourceInfos.stream().allMatch(ds -> ds.hasExtracts());
    }

    /**
     * Returns the embedded datasource itself when it has extracts. Otherwise it returns the
     * upstream datasources behind its fields. If no field has a remote datasource, it returns an
     * empty set, which neither qualifies nor disqualifies the workbook.
     */
    private Set<DatasourceInfo> getDatasourceInfos(EmbeddedDatasourceExtractStatus extractStatus) {
        // Boolean.TRUE.equals treats a null flag as false.
        if (Boolean.TRUE.equals(extractStatus.hasExtracts())) {
            return Collections.singleton(DatasourceInfo.fromQueryResults(
                    extractStatus.id(),
                    extractStatus.hasExtracts(),
                    extractStatus.extractLastUpdateTime()));
        } else {
            // Without an extract of its own, collect the upstream datasources referenced by its fields
            return extractStatus
                    .fields().stream()
                    .filter(field -> field instanceof EmbeddedDatasourceExtractStatus.AsDatasourceField)
                    .map(field -> ((EmbeddedDatasourceExtractStatus.AsDatasourceField) field)
                            .fragments()
                            .datasourceFieldExtractStatus())
                    .filter(field -> field.remoteField() != null && field.remoteField().datasource() != null)
                    .map(field -> field.remoteField().datasource())
                    .map(datasource -> DatasourceInfo.fromQueryResults(
                            datasource.id(),
                            Boolean.TRUE.equals(datasource.hasExtracts()),
                            datasource.extractLastUpdateTime()))
                    .collect(toSet());
        }
    }

}

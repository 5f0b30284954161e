/*
 * Brings one site's stored datasource and workbook entities in line with the remote content
 * services. loadSite pages through every datasource id and deletes stored datasources whose ids
 * are absent. It then hands the remaining ids, the datasource entity loader and the DAO to the
 * parallel loader. The same three steps then run for workbooks. One service-process user, fetched
 * once per site, serves every remote fetch and load, and results are only counted and logged,
 * since nothing is returned.
 */
package com.elverel.domain.content.recommendations;

import com.elverel.domain.content.jpa.RecommendationsDatasourceDaoJpa;
import com.elverel.domain.content.jpa.RecommendationsWorkbookDaoJpa;
import com.elverel.domain.content.recommendations.datasources.IDatasourceEntityLoader;
import com.elverel.domain.content.recommendations.workbooks.IWorkbookEntityLoader;
import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.remote.interfaces.authorization.IRemoteAuthorizationService;
import com.elverel.recommendations.remote.interfaces.content.IRemoteDatasource;
import com.elverel.recommendations.remote.interfaces.content.IRemoteDatasourceService;
import com.elverel.recommendations.remote.interfaces.content.IRemoteWorkbook;
import com.elverel.recommendations.remote.interfaces.content.IRemoteWorkbookService;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * Recommendations Loader Service.
 * 
 * Loading a site is a multistage process:
 * 1. Fetch all datasource metadata (deleting ones from the DB that no longer exist)
 * 2. Load all datasources
 * 3. Fetch all workbook metadata (deleting ones from the DB that no longer exist)
 * 4. Load all workbooks
 */
@Service
public class RecommendationsLoaderService implements IRecommendationsLoaderService {

    private static final Logger LOGGER = LoggerFactory.getLogger(RecommendationsLoaderService.class);
    /**
     * Used when the property is unset: pages hold up to 30000 items and the same number goes to
     * both delete calls.
     */
    private static final int DEFAULT_MAXITEMS = 30000;
    /**
     * Read afresh from the Environment on each call of loadSite and of each paging helper, so a
     * changed value applies to the next fetch.
     */
    private static final String RECOMMENDATIONS_LOADER_MAXITEMS = "recommendations.loader.maxitems";

    private final IRemoteDatasourceService m_datasourceService;
    private final IRemoteWorkbookService m_workbookService;
    private final IRemoteAuthorizationService m_authorizationService;
    /**
     * Shared by both stages; the entity loader and DAO passed to each loadAll call decide whether
     * datasources or workbooks are loaded.
     */
    private final ParallelMultiResourcesLoader m_parallelLoaderLoader;
    private final IDatasourceEntityLoader m_datasourceEntityLoader;
    private final IWorkbookEntityLoader m_workbookEntityLoader;
    /**
     * Used both for deleting stale datasources and, through loadAll, for storing the loaded ones.
     */
    private final RecommendationsDatasourceDaoJpa m_recommendationsDatasourceDao;
    private final RecommendationsWorkbookDaoJpa m_recommendationsWorkbookDao;
    private final Environment m_environment;

    /**
     * All collaborators arrive through Spring constructor injection and are kept in final fields,
     * so the service holds no per-site state between calls.
     */
    @Autowired
    public RecommendationsLoaderService(IRemoteDatasourceService datasourceService,
                                        IRemoteWorkbookService workbookService,
                                        IRemoteAuthorizationService authorizationService,
                                        ParallelMultiResourcesLoader parallelLoader,
                                        IDatasourceEntityLoader datasourceEntityLoader,
                                        IWorkbookEntityLoader workbookEntityLoader,
                                        RecommendationsDatasourceDaoJpa recommendationsDatasourceDao,
                                        RecommendationsWorkbookDaoJpa recommendationsWorkbookDao,
                                        Environment environment) {
        m_datasourceService = datasourceService;
        m_workbookService = workbookService;
        m_authorizationService = authorizationService;
        m_parallelLoaderLoader = parallelLoader;
        m_datasourceEntityLoader = datasourceEntityLoader;
        m_workbookEntityLoader = workbookEntityLoader;
        m_recommendationsDatasourceDao = recommendationsDatasourceDao;
        m_recommendationsWorkbookDao = recommendationsWorkbookDao;
        m_environment = environment;
    }

    //
    // Public API
    //

    @Override
    @Instrumented(value = "service.recommendationsLoader.loadSite")
    public void loadSite(IRemoteSite site) {
        // Log lines for this site use this generated string rather than the bare numeric id.
        String siteIdString = LogStringGenerator.generateSiteLogString(site);
        LOGGER.info("Loading started for site {}", siteIdString);

        int siteId = site.getId();
        // Fetched once and reused for both paging helpers and both loadAll calls, so every stage
        // runs as the same user.
        IRemoteAuthenticatedUser spUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        
        // Fetch datasource metadata
        List<IRemoteDatasource> datasources = loadDatasources(spUser, siteId);
        // Only the ids go on from here: the delete step and the parallel loader both take id
        // lists, not the metadata objects.
        List<Integer> datasourceIds = datasources.stream().map(IRemoteDatasource::getId).collect(Collectors.toList());
        LOGGER.info("Found {} datasources for site {}", datasourceIds.size(), siteIdString);

        // Delete datasources that are no longer in the response
        int maxItems = m_environment.getProperty(RECOMMENDATIONS_LOADER_MAXITEMS, int.class, DEFAULT_MAXITEMS);
        // Runs before loading, so datasources gone from the remote listing are dropped even if the
        // load step later fails for others.
        m_recommendationsDatasourceDao.deleteMissingDatasources(datasourceIds, siteId, maxItems);

        // Now actually load the datasources
        List<LoadResult> loadDatasourceResults = m_parallelLoaderLoader.loadAll(m_datasourceEntityLoader, datasourceIds, site, m_recommendationsDatasourceDao, spUser);

        // Each result is counted by equality with one enum value; e.g. results [SUCCESS, SUCCESS,
        // SKIPPED, FAILED, SUCCESS] give 3 loaded, 1 skipped, 1 failed out of 5.
        long loadedDatasourceCount = loadDatasourceResults.stream().filter(loadResult -> loadResult == LoadResult.SUCCESS).count();
        long skippedDatasourceCount = loadDatasourceResults.stream().filter(loadResult -> loadResult == LoadResult.SKIPPED).count();
        long failedDatasourceCount = loadDatasourceResults.stream().filter(loadResult -> loadResult == LoadResult.FAILED).count();

        LOGGER.info("Datasource load summary for site {}: {} total ({} loaded, {} skipped (up-to-date), {} failed)",
                siteIdString, datasourceIds.size(), loadedDatasourceCount, skippedDatasourceCount, failedDatasourceCount);

        // Fetch workbook metadata
        List<IRemoteWorkbook> workbooks = loadWorkbooks(spUser, siteId);
        // The workbook stage starts only after loadAll has returned the datasource results, so
        // datasource loading is finished first.
        List<Integer> workbookIds = workbooks.stream().map(IRemoteWorkbook::getId).collect(Collectors.toList());
        LOGGER.info("Found {} workbooks for site {}", workbookIds.size(), siteId);

        // Delete workbooks that are no longer in the response
        m_recommendationsWorkbookDao.deleteMissingWorkbooks(workbookIds, siteId, maxItems);

        // Now actually load the workbooks 
        List<LoadResult> loadWorkbookResults = m_parallelLoaderLoader.loadAll(m_workbookEntityLoader, workbookIds, site,
                                                                              m_recommendationsWorkbookDao, spUser);

        // Same tally as for datasources, over the workbook results.
        long loadedWorkbookCount = loadWorkbookResults.stream().filter(loadResult -> loadResult == LoadResult.SUCCESS).count();
        long skippedWorkbookCount = loadWorkbookResults.stream().filter(loadResult -> loadResult == LoadResult.SKIPPED).count();
        long failedWorkbookCount = loadWorkbookResults.stream().filter(loadResult -> loadResult == LoadResult.FAILED).count();

        LOGGER.info("Workbook load summary for site {}: {} total ({} loaded, {} skipped (up-to-date), {} failed)",
                siteIdString, workbookIds.size(), loadedWorkbookCount, skippedWorkbookCount, failedWorkbookCount);

        // Reached only if no stage threw; an exception from any fetch, delete or load skips this
        // line.
        LOGGER.info("Loading completed for site {}", siteIdString);
    }

    //
    // Helpers
    //

    /**
     * Gets the list of all datasources in a given site, using the paging API.
     */
    protected List<IRemoteDatasource> loadDatasources(IRemoteAuthenticatedUser spUser, int siteId) {
        // Zero-based page counter, used only in the log line.
        int pageCount = 0;
        int startIdForPage = 0;
        List<IRemoteDatasource> datasources = new ArrayList<>();
        int maxitems = m_environment.getProperty(RECOMMENDATIONS_LOADER_MAXITEMS, int.class, DEFAULT_MAXITEMS);

        while (true) {
            // Fetches up to maxitems datasources starting from startIdForPage; the first request
            // starts from 0.
            List<IRemoteDatasource> pagedDatasources = m_datasourceService.getDatasources(spUser, siteId, startIdForPage, maxitems);
            LOGGER.info("Fetching datasources: page {}, startId {}, maxItems {}, resultSize {}", pageCount, startIdForPage,
                    maxitems, pagedDatasources.size());
            pageCount += 1;
            datasources.addAll(pagedDatasources);
            // A short page marks the end. With maxitems 30000 and 45000 datasources, page 0
            // returns 30000 and page 1 returns 15000, then the loop stops. With exactly 30000, a
            // second call is made and stops on its smaller result.
            if (pagedDatasources.size() < maxitems) {
                break;
            }
            // The next page starts from the id of the last item received, so this relies on the
            // service returning items ordered by id.
            startIdForPage = pagedDatasources.get(pagedDatasources.size() - 1).getId();
        }

        return datasources;
    }


    /**
     * Gets the list of all workbooks in a given site, using the paging API.
     */
    protected List<IRemoteWorkbook> loadWorkbooks(IRemoteAuthenticatedUser spUser, int siteId) {
        // Mirrors loadDatasources, calling the workbook service instead.
        int pageCount = 0;
        int startIdForPage = 0;
        List<IRemoteWorkbook> workbooks = new ArrayList<>();
        int maxitems = m_environment.getProperty(RECOMMENDATIONS_LOADER_MAXITEMS, int.class, DEFAULT_MAXITEMS);

        while (true) {
            List<IRemoteWorkbook> pagedWorkbooks = m_workbookService.getWorkbooks(spUser, siteId, startIdForPage, maxitems);
            LOGGER.info("Fetching workbooks: page {}, startId {}, maxItems {}, resultSize {}", pageCount, startIdForPage,
                    maxitems, pagedWorkbooks.size());
            pageCount += 1;
            workbooks.addAll(pagedWorkbooks);
            // Same stop rule: a page smaller than maxitems ends paging, and a full page triggers
            // one more request.
            if (pagedWorkbooks.size() < maxitems) {
                break;
            }
            // Cursor for the next request is the id of the last workbook on this page.
            startIdForPage = pagedWorkbooks.get(pagedWorkbooks.size() - 1).getId();
        }

        return workbooks;
    }
}

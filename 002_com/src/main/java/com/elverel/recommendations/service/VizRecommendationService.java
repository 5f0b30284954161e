/*
 * Builds a user's view recommendations for one site from model output. Each recommended view is
 * first checked against the map of views the user may see, which maps view id to workbook id. The
 * popular and similar-users views that pass are filtered and ranked, and that same map is reused
 * for the subscription step and the one-view-per-workbook step. When the config enables the Data
 * Monitoring UI for the user and site, views with recent signals on monitored sheets are added,
 * and they replace any usage-based entry with the same id. The merged list is then sorted by
 * score, and a failure in the monitoring part only removes those extra views.
 */
package com.elverel.recommendations.service;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.datamonitoring.SheetIdentifier;
import com.vallalor.datamonitoring.insight.service.InsightService;
import com.vallalor.datamonitoring.monitor.service.MonitoredSheetService;
import com.elverel.domain.vizrecommendations.DataMonitoringExplanation;
import com.elverel.domain.vizrecommendations.PopularExplanation;
import com.elverel.domain.vizrecommendations.SimilarUsersExplanation;
import com.elverel.domain.vizrecommendations.UserVizRecommendations;
import com.elverel.domain.vizrecommendations.Viz;
import com.elverel.recommendations.RecommendationsConfigs;

import java.io.IOException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class VizRecommendationService {

    @VisibleForTesting
    static final int DEFAULT_USER_ID = -1;

    /**
     * Look-back window for monitoring signals: 336 hours, which is 14 days before the time of the
     * request.
     */
    static final int DATA_MONITORING_HOUR_LIMIT = 336;

    /**
     * Upper bound on monitoring views. It is passed to the dismissal filter and also applied as
     * the stream limit after the final sort.
     */
    static final int MAX_DATA_MONITORING_RECS = 30;

    private static final Logger LOGGER = LoggerFactory.getLogger(VizRecommendationService.class);

    private final RecommendationsConfigs m_configs;
    private final Authorization m_authorizationService;
    private final DismissalService m_dismissalService;
    private final FavoritesService m_favoritesService;
    private final SubscriptionsService m_subscriptionsService;
    private final WorkbooksService m_workbooksService;
    private final PostgresVizRecModelService m_vizRecModelService;
    private final InsightService m_insightService;
    private final MonitoredSheetService m_monitoredSheetService;

    @Inject
    public VizRecommendationService(
            RecommendationsConfigs configs,
            Authorization authorizationService,
            DismissalService dismissalService,
            FavoritesService favoritesService,
            SubscriptionsService subscriptionsService,
            WorkbooksService workbooksService,
            PostgresVizRecModelService vizRecModelService,
            InsightService insightService,
            MonitoredSheetService monitoredSheetService
    ) {
        m_configs = configs;
        m_authorizationService = authorizationService;
        m_dismissalService = dismissalService;
        m_favoritesService = favoritesService;
        m_subscriptionsService = subscriptionsService;
        m_workbooksService = workbooksService;
        m_vizRecModelService = vizRecModelService;
        m_insightService = insightService;
        m_monitoredSheetService = monitoredSheetService;
    }

    /**
     * Returns a new list in descending score order and leaves the input as it is. Stream sorting
     * is stable on a list, so equal scores keep their input order. For example, scores 0.2, 0.9,
     * 0.5 come back as 0.9, 0.5, 0.2.
     */
    @VisibleForTesting
    static List<Viz> sortByScore(List<Viz> vizzes) {
        return vizzes
                .stream()
                .sorted(Comparator.comparing(Viz::getScore).reversed())
                .collect(Collectors.toList());
    }

    /**
     * Views with any other explanation type are dropped here and are not passed through. Sorting
     * has to happen before the per-workbook step, which keeps the first view it meets for each
     * workbook. For example, A (workbook 7, score 0.4) and B (workbook 7, score 0.8) sort to B, A,
     * so B is the one kept.
     */
    private List<Viz> filterAndRankUsageBasedRecommendations(
            int userId,
            int siteId,
            List<Viz> vizzes,
            Map<Integer, Integer> vizIdToWorkbookIdMap
    ) {
        // Only filter and rank views with a popular or similar-users explanation
        List<Viz> usageVizzes = vizzes
                .stream()
                .filter(viz -> (viz.getExplanation() instanceof PopularExplanation)
                    || (viz.getExplanation() instanceof SimilarUsersExplanation))
                .collect(Collectors.toList());

        // Filter out favorites
        usageVizzes = m_favoritesService.filterOutFavoriteViews(usageVizzes);

        // Filter out dismissed views
        usageVizzes = m_dismissalService.filterOutDismissedViewsForUserAndSite(siteId, userId, usageVizzes, null);

        // Filter out subscribed views
        usageVizzes = m_subscriptionsService.filterOutSubscriptions(usageVizzes, vizIdToWorkbookIdMap);

        // Sort by score
        usageVizzes = sortByScore(usageVizzes);

        // Filter out multiple views of the same workbook
        usageVizzes = m_workbooksService.filterOutSubsequentViewsInEachWorkbook(usageVizzes, vizIdToWorkbookIdMap);

        return usageVizzes;
    }

    /**
     * Takes the server view LUID of each signaled sheet and asks which of them are monitored on
     * the site. The result is a set, so repeated sheets collapse into one entry.
     */
    private Set<SheetIdentifier> filterMonitoredSheets(int siteId, List<SheetIdentifier> sheetsWithSignals) {
        List<UUID> candidateSheetLuids = sheetsWithSignals.stream()
                .map(SheetIdentifier::getServerViewLuid)
                .collect(Collectors.toList());
        return m_monitoredSheetService.getMonitoredSheetsFromCandidateViewLuids(siteId, candidateSheetLuids);
    }

    /**
     * Results are capped at MAX_DATA_MONITORING_RECS, and their scores are borrowed from
     * usageBasedRecs. Any exception inside, including the duplicate-key error from toMap, yields
     * an empty list instead of failing the whole request.
     */
    private List<Viz> getDataMonitoringRecommendations(int userId, int siteId, final List<Viz> usageBasedRecs) {
        try {
            // Signals older than now minus DATA_MONITORING_HOUR_LIMIT hours are not asked for.
            Timestamp beginTime = Timestamp.from(Instant.now().minus(DATA_MONITORING_HOUR_LIMIT, ChronoUnit.HOURS));

            LOGGER.debug(
                    "Start getting Data Monitoring Recommendatons for userId {} on site {}. There are currently {} usage-based recs",
                    userId, siteId, usageBasedRecs.size()
            );
            LOGGER.debug("usageBasedRecs: {}", usageBasedRecs);

            List<SheetIdentifier> sheetsWithSignals = m_insightService.getSheetsWithSignals(siteId, beginTime);
            Set<SheetIdentifier> monitoredSheetsWithSignals = filterMonitoredSheets(
                    siteId,
                    sheetsWithSignals
            );

            // Collecting into a set means each view appears once, even if several sheet
            // identifiers share a server view id.
            Set<Integer> insightVizIds = monitoredSheetsWithSignals
                    .stream()
                    .map(SheetIdentifier::getServerViewId)
                    .collect(Collectors.toSet());

            LOGGER.debug("insightVizIds from getSheetsWithSignals: {}", insightVizIds);

            // Collectors.toMap throws IllegalStateException if usageBasedRecs holds the same viz
            // id twice, and the catch below turns that into an empty result.
            Map<Integer, Float> usageBasedRecsScoreMap = usageBasedRecs.stream()
                    .collect(Collectors.toMap(Viz::getVizId, Viz::getScore));

            // A monitored view takes its usage-based score when it has one, otherwise 0. For
            // example, view 12 scored 0.7 gets 0.7, while an unrecommended view 40 gets 0.
            List<Viz> insightVizzes = insightVizIds.stream()
                    .map(id -> new Viz(id, usageBasedRecsScoreMap.getOrDefault(id, 0f), new DataMonitoringExplanation()))
                    .collect(Collectors.toList());

            LOGGER.debug("[pre-filtering] insightVizzes = {}", insightVizzes);

            // *** Filter out dismissed views. ***
            insightVizzes = m_dismissalService.filterOutDismissedViewsForUserAndSite(
                    siteId, userId, insightVizzes, MAX_DATA_MONITORING_RECS
            );

            LOGGER.debug("[dismissal filtering only] insightVizzes = {}", insightVizzes);

            // The map is built from every signaled view id, not only those left after dismissal.
            // Only its key set is used, as the set of authorized views.
            Map<Integer, Integer> insightVizIdToWorkbookIdMap = m_workbooksService.getAuthorizedViewIdToWorkbookIdMap(
                    insightVizIds
            );

            LOGGER.debug("About to call m_authorizationService.filterUnauthorizedViews with insightVizzes = {}\t\t\t"
                    + "insightVizIdToWorkbookIdMap.keySet() = {}", insightVizzes, insightVizIdToWorkbookIdMap.keySet());

            // *** Filter out views the user is not authorized to see. ***
            insightVizzes = m_authorizationService.filterUnauthorizedViews(insightVizzes, insightVizIdToWorkbookIdMap.keySet());

            LOGGER.debug("[dismissed+auth filtering] insightVizzes = {}", insightVizzes);

            // Ties keep the order of the collected id set, which is not defined.
            return insightVizzes.stream()
                    .sorted(Comparator.comparing(Viz::getScore).reversed())
                    .limit(MAX_DATA_MONITORING_RECS)
                    .collect(Collectors.toList());
        } catch (Exception ex) {
            // On any failure return no Data Monitoring recs so usage-based recs are still returned
            LOGGER.error(String.format(
                    "Retrieving Data Monitoring recommendations failed, returning empty list. user: %d, site: %d",
                    userId, siteId), ex
            );

            return Collections.emptyList();
        }
    }
    /**
     * Loads the model's recommendations, keeps only views the user is authorized to see, and
     * filters and ranks them. It may merge in monitoring views, then sorts everything by score. An
     * IOException from the model service is rethrown unchecked.
     */
    public UserVizRecommendations getVizRecommendations(int userId, String userLuid, int siteId, String siteLuid) {
        UserVizRecommendations userVizRecs = null;
        try {
            userVizRecs = m_vizRecModelService.getVizRecs(siteId, userId);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        // With no model result, both the model id and the list come back null, not empty, so
        // callers must handle null.
        if (userVizRecs == null) {
            return new UserVizRecommendations(null, null);
        }

        List<Viz> usageBasedVizzes = userVizRecs.getVizRecs();
        List<Integer> usageBasedVizIds = usageBasedVizzes
                .stream()
                .map(Viz::getVizId)
                .collect(Collectors.toList());

        // Get viz of workbooks that the user is authorized to see
        Map<Integer, Integer> userRecVizIdToWorkbookIdMap = m_workbooksService.getAuthorizedViewIdToWorkbookIdMap(usageBasedVizIds);

        // Filter out viz recommendations that the user does not have permissions for
        List<Viz> authorizedUsageBasedVizzes = m_authorizationService.filterUnauthorizedViews(
                usageBasedVizzes,
                userRecVizIdToWorkbookIdMap.keySet()
        );

        // Filter and rank usage-based recommendations
        List<Viz> vizRecommendations = filterAndRankUsageBasedRecommendations(
                userId,
                siteId,
                authorizedUsageBasedVizzes,
                userRecVizIdToWorkbookIdMap
        );

        // Add Data Monitoring recommendations if the Data Monitoring UI is enabled
        if (m_configs.isDataMonitoringUIEnabled(userLuid, siteLuid)) {
            LOGGER.info("Data Monitoring UI is enabled for user: {} [{}], site: {} [{}].", userLuid, userId, siteLuid, siteId);

            // The authorized list is passed before favorite, dismissal and subscription filtering.
            // A monitoring view therefore still takes its score from a usage rec that was removed
            // by those filters.
            List<Viz> dataMonitoringVizzes = getDataMonitoringRecommendations(userId, siteId, authorizedUsageBasedVizzes);

            LOGGER.info("Got back {} Data Monitoring vizzes for user {}, site {}.", dataMonitoringVizzes.size(), userId, siteId);
            LOGGER.debug("dataMonitoringVizzes: {}", dataMonitoringVizzes);

            // eliminate dupes
            Set<Integer> dataMonitoringVizIds = dataMonitoringVizzes.stream().map(Viz::getVizId).collect(Collectors.toSet());
            // The usage-based copy is dropped, so a view present in both lists keeps its
            // DataMonitoringExplanation.
            vizRecommendations = vizRecommendations.stream()
                    .filter(viz -> !dataMonitoringVizIds.contains(viz.getVizId()))
                    .collect(Collectors.toList());
            LOGGER.debug(
                    "After filtering, there are {} non-Data Monitoring vizRecommendations: {}",
                    vizRecommendations.size(), vizRecommendations
            );

            // Append data monitoring vizzes; the combined list is sorted by score below
            vizRecommendations.addAll(dataMonitoringVizzes);
            LOGGER.info("Added {} dataMonitoringVizzes to the vizRecommendations. Reconciled list has {} recs.",
                    dataMonitoringVizzes.size(), vizRecommendations.size());
            LOGGER.debug("vizRecommendations: {}", vizRecommendations);

        } else {
            LOGGER.info("Data Monitoring is disabled for user: {}, site: {}. ", userLuid, siteLuid);
        }

        // This sort runs on both branches, so monitoring views end up ranked among usage-based
        // views by their borrowed scores.
        vizRecommendations = sortByScore(vizRecommendations);

        return new UserVizRecommendations(userVizRecs.getModelId(), vizRecommendations);
    }
}

/*
 * Builds the user-item training data and per-item popularity scores for datasource recommendations
 * on one site. getTrainingDataset reads the repository URLs of the site's published datasources
 * and works through them in batches. For each batch it looks up the datasources, requests view
 * stats for their workbooks, and expands each stat into one datum per connection database.
 * itemPopularityScores scores a list of item IDs from each published datasource's
 * connected-workbook count and summed views. Both paths read published datasources from the same
 * repository, and the batch loops take at most BATCH_SIZE entries per round.
 */
package com.elverel.recommendations.ml.matrix;

import com.elverel.domain.content.jpa.RecommendationsDatasourceDaoJpa;
import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.graph.domain.RecommendationsConnectionEntity;
import com.elverel.recommendations.graph.domain.RecommendationsDatasourceEntity;
import com.elverel.recommendations.graph.domain.RecommendationsWorkbookEntity;
import com.elverel.recommendations.remote.interfaces.content.IRemoteViewStats;
import com.elverel.recommendations.remote.interfaces.featureservice.IRemoteOnlineFeatureService;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;
import com.elverel.recommendations.service.LogStringGenerator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DatasourceRecommendationsDataBuilder {
    private static final String TRAINING_SNAPSHOT_PATH_PROPERTY = "training.snapshot.path";
    private final RecommendationsDatasourceDaoJpa m_datasourceRepository;
    private final ViewStatsService m_viewStatsService;
    private final Environment m_environment;
    private final IRemoteOnlineFeatureService m_featureService;

    @Inject
    public DatasourceRecommendationsDataBuilder(RecommendationsDatasourceDaoJpa datasourceRepository,
                                                ViewStatsService viewStatsService,
                                                Environment environment,
                                                IRemoteOnlineFeatureService featureService) {
        m_datasourceRepository = datasourceRepository;
        m_viewStatsService = viewStatsService;
        m_environment = environment;
        m_featureService = featureService;
    }

    @Instrumented("service.recommendations.trainer.getTrainingDataset")
    public UserItemDataset getTrainingDataset(IRemoteSite site) {
        // Only checked when assertions are enabled; otherwise a null site fails at the first
        // site.getId() call.
        assert site != null;

        Stream<RecommendationsDatasourceEntity> publishedDatasources =
            m_datasourceRepository.findPublishedDatasourcesBySiteId(site.getId());

        List<UserItemDatum> data = new ArrayList<>();

        // The stream is drained into a list of repository URLs, and these URLs are what each batch
        // passes on as dbNames.
        List<String> datasourceNames = publishedDatasources
            .map(RecommendationsDatasourceEntity::getRepositoryUrl)
            .collect(Collectors.toList()); // de-reference stream.
        publishedDatasources = null;
        LOGGER.info("Fetching view stats via batches v2 for site " + LogStringGenerator.generateSiteLogString(site));
        int upperBound;
        // Loops until every name is consumed; for example, 250 names are handled as batches of
        // 100, 100 and 50.
        while (!datasourceNames.isEmpty()) {
            upperBound = Math.min(BATCH_SIZE, datasourceNames.size());
            // subList is a view over the front of datasourceNames, not a copy, so clearing it
            // below shrinks the backing list.
            List<String> datasourceNamesBatch = datasourceNames.subList(0, upperBound);
            addViewStatsForDatasourceNames(site.getId(), datasourceNamesBatch, data);
            // Removing the processed names is what moves the loop forward; without it the same
            // first batch would repeat forever.
            datasourceNamesBatch.clear();
        }

        return new UserItemDataset(data);
    }

    /**
     * Appends to outputData one datum per view stat per connection database for the given names;
     * it returns nothing and keeps no state between calls.
     */
    private void addViewStatsForDatasourceNames(int siteId,
                                                List<String> dbNames,
                                                List<UserItemDatum> outputData) {
        List<RecommendationsDatasourceEntity> datasources =
            m_datasourceRepository.findDatasourcesForPublished(siteId, dbNames);
        // Datasources without a workbook are dropped because every later step calls getWorkbook()
        // without a null check.
        datasources = datasources.stream()
            .filter(datasource -> datasource.getWorkbook() != null)
            .collect(Collectors.toList());

        int upperBound;
        while (!datasources.isEmpty()) {

            // Same consume-by-clearing batching as the caller, so no single view stats request
            // covers more than BATCH_SIZE workbook IDs.
            upperBound = Math.min(BATCH_SIZE, datasources.size());
            List<RecommendationsDatasourceEntity> datasourcesBatch = datasources.subList(0, upperBound);

            // Several datasources may share a workbook, so this list can hold the same ID more
            // than once.
            List<Integer> workbookIds =
                datasourcesBatch.stream()
                    .map(datasource -> datasource.getWorkbook())
                    .map(RecommendationsWorkbookEntity::getRemoteId)
                    .collect(Collectors.toList());

            List<IRemoteViewStats> viewStats = m_viewStatsService.getViewStatsForWorkbooks(workbookIds);

            // Datasources sharing a workbook add their databases to one shared list, and duplicate
            // database names are kept rather than merged.
            Map<Integer, List<String>> workbookIdToDatabaseNames = new HashMap<>();
            for (RecommendationsDatasourceEntity ds : datasourcesBatch) {
                Integer wbId = ds.getWorkbook().getRemoteId();
                List<String> dsList;
                if (workbookIdToDatabaseNames.containsKey(wbId)) {
                    dsList = workbookIdToDatabaseNames.get(wbId);
                } else {
                    dsList = new ArrayList<>();
                    workbookIdToDatabaseNames.put(wbId, dsList);
                }

                for (RecommendationsConnectionEntity conn : ds.getConnections()) {
                    dsList.add(conn.getDatabase());
                }
            }

            for (int vsIdx = 0; vsIdx < viewStats.size(); vsIdx++) {
                IRemoteViewStats viewStat = viewStats.get(vsIdx);
                // Each stat fans out to all databases of its workbook. For example, a stat of user
                // 7 with 3 views on a workbook whose connections use databases A and B yields (7,
                // A, 3) and (7, B, 3).
                for (String dbName : workbookIdToDatabaseNames.get(viewStat.getWorkbookId())) {
                    outputData.add(new UserItemDatum(viewStat.getUserId(), dbName, viewStat.getViewCount()));
                }

                viewStats.set(vsIdx, null); // lower memory requirements.
            }

            // clear processed items.
            datasourcesBatch.clear();
        }
    }


    private void saveViewStats(List<DatasourceViewStatsDatum> viewStatsList) throws IOException {
        if (this.m_environment.getProperty(TRAINING_SNAPSHOT_PATH_PROPERTY) == null) {
            throw new IOException("No training snapshot path property set for view stats to dump to.");
        }

        File outfile = new File(this.m_environment.getProperty(TRAINING_SNAPSHOT_PATH_PROPERTY));

        File parent = outfile.getParentFile();
        if (parent != null && !parent.exists()) {
            if (!parent.mkdirs()) {
                throw new IOException("Unable to create directory " + parent.toString());
            }
        }

        LOGGER.info("Writing training data snapshot to " + outfile.getAbsolutePath());
        StringBuilder sb = new StringBuilder();
        sb.append("userId\tworkbookId\tdatasourceId\tnviews\n");

        for (DatasourceViewStatsDatum dat : viewStatsList) {
            sb.append(dat.toString());
        }

        try (FileWriter writer = new FileWriter(outfile)) {
            writer.write(sb.toString());
        }

        LOGGER.debug("Wrote " + viewStatsList.size() + " " + DatasourceViewStatsDatum.class.getSimpleName() + " " +
            "entries.");
    }

    /**
     * Returns one score per entry of datasourceIds, in the same order, so the result lines up with
     * whatever list the caller passes in.
     */
    @Transactional
    public List<Double> itemPopularityScores(List<String> datasourceIds, Integer siteId) {
        LOGGER.debug("Generating popularity scores for " + datasourceIds.size() + " items.");

        Stream<RecommendationsDatasourceEntity> publishedDSEntities =
            m_datasourceRepository.findPublishedDatasourcesBySiteId(siteId);

        // Convert the stream of datasource entities to a map from repository URL to stats,
        // while detecting and skipping duplicate records in the d/b that might exist.
        Map<String, ViewStatsService.DatasourceStats> dsToStats = publishedDSEntities
                    .distinct()
                    .collect(Collectors.toMap(
                        RecommendationsDatasourceEntity::getRepositoryUrl,
                        datasource -> m_viewStatsService.getDatasourceStats(datasource.getRemoteId()),
                        (existing, duplicate) -> {
                            // Runs only when two distinct entities share a repository URL; the
                            // first entity's stats are kept and the second's are dropped.
                            LOGGER.warn("Datasources with Ids '" + existing.getDatasourceId() + "' and '" +
                                duplicate.getDatasourceId() +"' have the same repository URL.  The second datasource "+
                                "will be ignored.");

                            return existing;
                        }
                    ));

        // Dividing by one plus the largest view sum keeps viewsScale times any datasource's views
        // below 1. An empty stream makes the max 0.0, so the scale becomes 1.0.
        final double viewsScale  = 1.0 / (1.0 +
                dsToStats.values().stream()
                    .mapToDouble(ViewStatsService.DatasourceStats::getSumOfConnectedWorkbookViews)
                    .max()
                    .orElse(0.0));

        // Works the same way for workbook counts: a largest count of 4 gives a scoreScale of 0.2.
        final double scoreScale  = 1.0 / (1.0 +
                dsToStats.values().stream()
                    .mapToDouble(ViewStatsService.DatasourceStats::getCountOfConnectedWorkbooks)
                    .max()
                    .orElse(0.0));

        // With a largest view sum of 99 (viewsScale 0.01) and a largest count of 4 (scoreScale
        // 0.2), an item with 2 workbooks and 50 views scores 0.2 × (2 + 0.5) = 0.5. Views add less
        // than one count unit, so they only separate items with equal counts.
        return datasourceIds.stream()
            .map(dsid -> {
                ViewStatsService.DatasourceStats stats = dsToStats.get(dsid);
                // IDs that match no published datasource's repository URL score 0.0 instead of
                // failing.
                return stats != null ?
                    scoreScale * ((double)stats.getCountOfConnectedWorkbooks() +
                    (viewsScale * (double)stats.getSumOfConnectedWorkbookViews())) :
                    0.0;
            })
            .collect(Collectors.toList());
    }

    private final static Logger LOGGER = LoggerFactory.getLogger(DatasourceRecommendationsDataBuilder.class);

    /**
     * Caps both the names per repository lookup and the datasources per view stats request.
     */
    private final static int BATCH_SIZE = 100;

}

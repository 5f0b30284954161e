package com.elverel.model.workgroup.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper for external query cache warmup calculations.
 */
public class ExternalQueryCacheWarmupHelper {
    private static Logger s_logger = LoggerFactory.getLogger(ExternalQueryCacheWarmupHelper.class);

    /**
     * Calcuates the minimum number of times a view must be hit to be considered worth warming up,
     * based on the number of extract refreshes in the last week.
     */
    public static Long calculateMinimumHitCountToWarmupView(IAppConfig app, IDatasourceService datasourceService,
                                                            IBackgroundJobService backgroundJobService,
                                                            IAuthenticatedUser authUser, Integer wbId) {

        // Count extract refreshes of the last 7 days for the workbook and its data sources
        long refreshes = backgroundJobService.getNumberOfExtractJobsInLastNDaysForWorkbook(authUser, wbId, 7);
        // The data source lookup takes a list, so the single workbook id is wrapped in one.
        List<Integer> wbIds = new ArrayList<>();
        wbIds.add(wbId);
        Map<Integer, List<Integer>> map = datasourceService.getDatasourceIdsByWorkbookIdsForIndexing(authUser, wbIds);

        // A workbook with no entry or an empty data source list adds nothing, so only the
        // workbook's own refreshes count.
        List<Integer> dsIds = map.get(wbId);
        if (dsIds != null && dsIds.size() > 0) {
            refreshes += backgroundJobService.getNumberOfExtractJobsInLastNDaysForDatasources(authUser, dsIds, 7);
        }

        // Zero refreshes is raised to one so the threshold equals the configured multiplier
        // instead of collapsing to zero.
        if (0 == refreshes) {
            s_logger.error("Detected 0 recent refreshes, assuming 1.");
            refreshes = 1L;
        }

        double multiplier = app.getDouble("backgrounder.externalquerycachewarmup.view_threshold");
        Double threshold = (multiplier * (double) refreshes);
        // Rounds up, e.g. multiplier 0.5 with 3 refreshes gives 1.5, returned as 2.
        return (long) Math.ceil(threshold);
    }
}

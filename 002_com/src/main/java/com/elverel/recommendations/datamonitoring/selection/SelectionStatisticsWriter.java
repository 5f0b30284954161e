/*
 * Logs one site's SelectionStatistics at info level as key=value lines. It writes timing, quota
 * inputs and result, and selection counters, then rejection and duplicate counts. Last come
 * breakdowns by proposer of the selected, duplicate and rejected candidates. The quota must have
 * been set, since four lines read it. Each getter call yields a fresh immutable copy, so
 * getRejected is copied twice during one write.
 */
package com.elverel.recommendations.datamonitoring.selection;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Writes selection statistics for a single site to the log file
 */
@Component
public class SelectionStatisticsWriter {
    private static final Logger LOGGER = LoggerFactory.getLogger(SelectionStatisticsWriter.class);

    /**
     * Writes statistics to the log file
     * @param statistics site selection statistics
     */
    public void write(SelectionStatistics statistics) {
        log("Processing time: ", statistics.getSiteProcessingTime());
        log("Views in sites", statistics.getSelectionQuota().getViewsInSite());
        log("Site monitoring ratio", statistics.getSelectionQuota().getSiteMonitoringRatio());
        log("Minimum sheets monitored", statistics.getSelectionQuota().getMinimumSheetsMonitored());
        log("Quota", statistics.getSelectionQuota().getQuota());
        log("Total selected", statistics.getSelected().size());
        log("Total previous selection", statistics.getPreviousSelectionCount());
        log("Total added to selection", statistics.getAddedToSelectionCount());
        log("Total removed from selection", statistics.getRemovedFromSelectionCount());
        // Logs one line per filter giving how many candidates it rejected.
        statistics.getRejected().entrySet().stream()
                .forEach(entry -> log("Rejected by " + entry.getKey(), entry.getValue().size()));
        log("Total duplicates", statistics.getDuplicates().size());
        statistics.getProposedByCount().entrySet().stream()
                .forEach(entry -> log("Proposed by " + entry.getKey(), entry.getValue()));
        getProposedByCounts(statistics.getSelected()).entrySet().stream()
                .forEach(entry -> log("Selected proposed by " + entry.getKey(), entry.getValue()));
        getProposedByCounts(statistics.getDuplicates()).entrySet().stream()
                .forEach(entry -> log("Duplicate proposed by " + entry.getKey(), entry.getValue()));
        // Nested breakdown that logs, for each rejecting filter, one line per proposer, such as
        // "Rejected by F proposed by A=2".
        statistics.getRejected().entrySet().stream()
                .forEach(rejectedByEntry -> getProposedByCounts(rejectedByEntry.getValue()).entrySet().stream()
                        .forEach(entry -> log("Rejected by " + rejectedByEntry.getKey() + " proposed by "
                                + entry.getKey(), entry.getValue())));
    }

    /**
     * Counts candidates per proposer as Long via Collectors.counting. An empty list gives an empty
     * map, so no lines are logged for it.
     */
    private Map<String, Long> getProposedByCounts(List<Candidate> candidates) {
        return candidates.stream()
                .collect(Collectors.groupingBy(Candidate::getProposedBy,
                        Collectors.counting()));
    }

    private void log(String key, Object value) {
        LOGGER.info(Logging.format(key + "={}"), value);
    }
}

/*
 * Logs one pod's totals at info level as key=value lines. It writes processing time, site count
 * and the three selection counters, then one line per key of the proposed, selected and rejected
 * maps. Those lines follow HashMap iteration order, not a sorted order.
 */
package com.elverel.recommendations.datamonitoring.selection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the statistics obtained for a single pod
 */
public class PodStatisticsWriter {
    private static final Logger LOGGER = LoggerFactory.getLogger(PodStatisticsWriter.class);

    /**
     * Writes statistics to the log file
     * @param podStatistics pod statistics
     */
    public void write(PodStatistics podStatistics) {
        // If processing time was never set, this logs a null value.
        log("Processing time", podStatistics.getPodProcessingTime());
        log("Total sites", podStatistics.getTotalSites());
        log("Total previous selection", podStatistics.getPreviousSelectionCount());
        log("Total added to selection", podStatistics.getAddedToSelectionCount());
        log("Total removed from selection", podStatistics.getRemovedFromSelectionCount());
        podStatistics.getProposedBySourceId().entrySet().stream()
                .forEach(entry -> log("Proposed by " + entry.getKey(), entry.getValue()));
        podStatistics.getSelectedBySourceId().entrySet().stream()
                .forEach(entry -> log("Selected by " + entry.getKey(), entry.getValue()));
        podStatistics.getRejectedByFilterId().entrySet().stream()
                .forEach(entry -> log("Rejected by " + entry.getKey(), entry.getValue()));
    }

    private void log(String key, Object value) {
        // The key is joined to a {} placeholder, and SLF4J fills in the value when the message is
        // logged.
        LOGGER.info(Logging.format(key + "={}"), value);
    }
}

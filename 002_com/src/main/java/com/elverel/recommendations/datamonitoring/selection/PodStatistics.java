/*
 * Sums the per-site SelectionStatistics of one pod run into pod totals. Each addSite call
 * increments the site count, adds the three selection counters, and merges three per-key count
 * maps: proposals by source, rejections by filter, and selections grouped by each candidate's
 * proposer. The processing time is set separately by the caller and is not derived from the sites.
 * The getters return the live maps, so a reader holding one sees any later addSite merges.
 */
package com.elverel.recommendations.datamonitoring.selection;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Statistics for sheet selection in a single pod. Sheet selection statistics for a single site are aggregated.
 */
public class PodStatistics {
    private static final Logger LOGGER = LoggerFactory.getLogger(PodStatistics.class);

    private final Map<String, Integer> m_proposedBySourceId = new HashMap<>();
    private final Map<String, Integer> m_rejectedByFilterId = new HashMap<>();
    private final Map<String, Integer> m_selectedBySourceId = new HashMap<>();

    /**
     * Starts at zero, so getTotalSites never unboxes a null even when no site was added.
     */
    private Integer m_totalSites = 0;
    /**
     * Stays null until setPodProcessingTime is called.
     */
    private Duration m_podProcessingTime;
    private int m_previousSelectionCount = 0;
    private int m_addedToSelectionCount = 0;
    private int m_removedFromSelectionCount = 0;

    public PodStatistics() {
    }

    /**
     * Aggregate sheet selection statistics for a single site
     * @param statistics SelectionStatistics for a single site
     */
    public void addSite(SelectionStatistics statistics) {
        m_totalSites++;
        m_previousSelectionCount += statistics.getPreviousSelectionCount();
        m_addedToSelectionCount += statistics.getAddedToSelectionCount();
        m_removedFromSelectionCount += statistics.getRemovedFromSelectionCount();
        updateCounts(m_proposedBySourceId, statistics.getProposedByCount());
        // Rejection lists are turned into sizes first, so a filter that rejected 3 candidates at
        // this site adds 3 to that filter's pod total.
        updateCounts(m_rejectedByFilterId, sumCandidates(statistics.getRejected()));
        // Selected candidates are counted by proposer, so two selected from source A and one from
        // B add 2 to A and 1 to B.
        updateCounts(m_selectedBySourceId, countByProposedBy(statistics.getSelected()));
    }

    public int getTotalSites() {
        return m_totalSites;
    }

    public Map<String, Integer> getProposedBySourceId() {
        return m_proposedBySourceId;
    }

    public Map<String, Integer> getRejectedByFilterId() {
        return m_rejectedByFilterId;
    }

    public Map<String, Integer> getSelectedBySourceId() {
        return m_selectedBySourceId;
    }

    public void setPodProcessingTime(Duration podProcessingTime) {
        m_podProcessingTime = podProcessingTime;
    }

    public Duration getPodProcessingTime() {
        return m_podProcessingTime;
    }

    public int getPreviousSelectionCount() {
        return m_previousSelectionCount;
    }

    public int getAddedToSelectionCount() {
        return m_addedToSelectionCount;
    }

    public int getRemovedFromSelectionCount() {
        return m_removedFromSelectionCount;
    }

    /**
     * Adds each new count onto the existing one, treating an absent key as zero. For example,
     * existing {A=2} plus new {A=1, B=4} gives {A=3, B=4}. Keys present only in existingCounts are
     * left unchanged.
     */
    private void updateCounts(Map<String, Integer> existingCounts, Map<String, Integer> newCounts) {
        newCounts.entrySet().forEach(entry -> {
            Integer count = 0;
            if (existingCounts.containsKey(entry.getKey())) {
                count = existingCounts.get(entry.getKey());
            }
            existingCounts.put(entry.getKey(), count + entry.getValue());
        });
    }

    /**
     * Maps each filter id to the number of candidates in its rejection list.
     */
    private Map<String, Integer> sumCandidates(Map<String, List<Candidate>> counts) {
        return counts.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().size()));
    }

    private Map<String, Integer> countByProposedBy(List<Candidate> candidates) {
        return candidates.stream()
                .collect(Collectors.groupingBy(Candidate::getProposedBy,
                        Collectors.summingInt(e -> 1)));
    }

}

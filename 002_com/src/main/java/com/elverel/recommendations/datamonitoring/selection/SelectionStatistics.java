/*
 * Accumulates what happened to candidate sheets during one site's selection. It holds the quota,
 * proposal counts per source, rejections per filter, duplicates, over-quota and selected
 * candidates, timing, and the previous, added and removed counts. Most add methods return this so
 * calls can be chained, and most also log each recorded candidate. Map and list getters return
 * Guava immutable copies, so callers cannot change the internal state, and a copy already taken
 * does not show later additions. PodStatistics and SelectionStatisticsWriter read these copies.
 */
package com.elverel.recommendations.datamonitoring.selection;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Captures metrics for each step of the sheet selection process for a single site.
 */
public class SelectionStatistics {
    private static final Logger LOGGER = LoggerFactory.getLogger(SelectionStatistics.class);

    /**
     * Null until setSelectionQuota is called. SelectionStatisticsWriter dereferences it, so it
     * must be set before the statistics are written.
     */
    private SelectionQuota m_selectionQuota;
    private final Map<String, Integer> m_proposedByCount = new HashMap<>();
    private final Map<String, List<Candidate>> m_rejectedByFilterId = new HashMap<>();
    private final List<Candidate> m_duplicates = new ArrayList<>();
    private final List<Candidate> m_overQuota = new ArrayList<>();
    private final List<Candidate> m_selected = new ArrayList<>();
    private Duration m_siteProcessingTime;
    private int m_previousSelectionCount;
    private int m_addedToSelectionCount;
    private int m_removedFromSelectionCount;

    public SelectionStatistics() {
    }

    public SelectionStatistics setSelectionQuota(SelectionQuota selectionQuota) {
        m_selectionQuota = selectionQuota;
        return this;
    }

    public SelectionQuota getSelectionQuota() {
        return m_selectionQuota;
    }

    /**
     * Adds to any earlier count for the same source rather than replacing it; adding 3 and then 2
     * for one source stores 5.
     */
    public SelectionStatistics addProposedByCount(String proposedBy, int count) {
        Integer previousCount = 0;
        if(m_proposedByCount.containsKey(proposedBy)) {
            previousCount = m_proposedByCount.get(proposedBy);
        }
        m_proposedByCount.put(proposedBy, previousCount + count);
        return this;
    }

    public Map<String, Integer> getProposedByCount() {
        // ImmutableMap.copyOf rejects null keys and values, so every proposedBy recorded here must
        // be non-null for this getter to succeed.
        return ImmutableMap.copyOf(m_proposedByCount);
    }

    /**
     * Creates the filter's list on first use, then appends to it. The same candidate added twice
     * is kept twice.
     */
    public SelectionStatistics addRejected(String rejectedBy, Candidate candidate) {
        if(!m_rejectedByFilterId.containsKey(rejectedBy)) {
            m_rejectedByFilterId.put(rejectedBy, new ArrayList<>());
        }
        m_rejectedByFilterId.get(rejectedBy).add(candidate);
        LOGGER.info(Logging.format("Rejected: rejectedBy={}, {}", rejectedBy, candidate));
        return this;
    }

    public Map<String, List<Candidate>> getRejected() {
        return ImmutableMap.copyOf(m_rejectedByFilterId);
    }

    public SelectionStatistics addDuplicate(Candidate candidate) {
        m_duplicates.add(candidate);
        LOGGER.info(Logging.format("Duplicate: {}", candidate));
        return this;
    }

    public List<Candidate> getDuplicates() {
        return ImmutableList.copyOf(m_duplicates);
    }

    /**
     * Appends the whole list and logs each element; an empty list records and logs nothing.
     */
    public SelectionStatistics addOverQuota(List<Candidate> candidates) {
        m_overQuota.addAll(candidates);
        candidates.forEach(c -> LOGGER.info(Logging.format("Over Quota: {}", c)));
        return this;
    }

    public List<Candidate> getOverQuota() {
        return ImmutableList.copyOf(m_overQuota);
    }

    public SelectionStatistics addSelected(List<Candidate> candidates) {
        m_selected.addAll(candidates);
        candidates.forEach(c -> LOGGER.info(Logging.format("Selected: {}", c)));
        return this;
    }

    public List<Candidate> getSelected() {
        return ImmutableList.copyOf(m_selected);
    }

    /**
     * Reads the internal list size directly without copying; the result equals
     * getSelected().size().
     */
    public int getSelectedSheetCount() {
        return m_selected.size();
    }

    public void setSiteProcessingTime(Duration siteProcessingTime) {
        m_siteProcessingTime = siteProcessingTime;
    }

    public Duration getSiteProcessingTime() {
        return m_siteProcessingTime;
    }

    /**
     * Unlike the add methods, these three counters are plain setters, so a second call overwrites
     * the value instead of adding to it.
     */
    public void setPreviousSelectionCount(int previousSelectionCount) {
        m_previousSelectionCount = previousSelectionCount;
    }

    public int getPreviousSelectionCount() {
        return m_previousSelectionCount;
    }

    public void setAddedToSelectionCount(int addedToSelectionCount) {
        m_addedToSelectionCount = addedToSelectionCount;
    }

    public int getAddedToSelectionCount() {
        return m_addedToSelectionCount;
    }

    public void setRemovedFromSelectionCount(int removedFromSelectionCount) {
        m_removedFromSelectionCount = removedFromSelectionCount;
    }

    public int getRemovedFromSelectionCount() {
        return m_removedFromSelectionCount;
    }
}

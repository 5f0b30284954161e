package com.elverel.sos;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.scheduling.Trigger;

/**
 * The settings of one type: which provider holds its items first, which others keep copies, how
 * the reconciler and the reaper go through it, and when the background jobs run for it. A
 * setting that is not given is null; the complete configuration fills it from the defaults.
 */
public class TypeConfiguration {
    private final String m_type;
    private final String m_primary;
    private final List<String> m_secondaries;
    private final Integer m_batchSize;
    private final Integer m_reducedBatchSize;
    private final Integer m_gracePeriod;
    private final Integer m_numOfBuckets;
    private final Integer m_listPageSize;
    private final Boolean m_reconcilerShouldDeleteFromSecondary;
    private final Boolean m_writeToSecondaries;
    private final Map<String, Trigger> m_triggers;

    public TypeConfiguration(String type, String primary, List<String> secondaries, Integer batchSize,
                             Integer reducedBatchSize, Integer gracePeriod, Integer numOfBuckets, Integer listPageSize,
                             Boolean reconcilerShouldDeleteFromSecondary, Boolean writeToSecondaries,
                             Map<String, Trigger> triggers) {
        m_type = type;
        m_primary = primary;
        m_secondaries = secondaries != null ? Collections.unmodifiableList(secondaries) : Collections.emptyList();
        m_batchSize = batchSize;
        m_reducedBatchSize = reducedBatchSize;
        m_gracePeriod = gracePeriod;
        m_numOfBuckets = numOfBuckets;
        m_listPageSize = listPageSize;
        m_reconcilerShouldDeleteFromSecondary = reconcilerShouldDeleteFromSecondary;
        m_writeToSecondaries = writeToSecondaries;
        m_triggers = triggers != null ? Collections.unmodifiableMap(triggers) : Collections.emptyMap();
    }

    /** The name of the type. */
    public String getType() {
        return m_type;
    }

    /** The name of the provider that holds the items first. */
    public String getPrimary() {
        return m_primary;
    }

    /** The names of the providers that keep copies. */
    public List<String> getSecondaries() {
        return m_secondaries;
    }

    public Integer getBatchSize() {
        return m_batchSize;
    }

    public Integer getReducedBatchSize() {
        return m_reducedBatchSize;
    }

    /** How long, in milliseconds, a new item is left alone by the reconciler. */
    public Integer getGracePeriod() {
        return m_gracePeriod;
    }

    public Integer getNumOfBuckets() {
        return m_numOfBuckets;
    }

    public Integer getListPageSize() {
        return m_listPageSize;
    }

    public boolean getReconcilerShouldDeleteFromSecondary() {
        return Boolean.TRUE.equals(m_reconcilerShouldDeleteFromSecondary);
    }

    public boolean getWriteToSecondaries() {
        return Boolean.TRUE.equals(m_writeToSecondaries);
    }

    Boolean getReconcilerShouldDeleteFromSecondaryValue() {
        return m_reconcilerShouldDeleteFromSecondary;
    }

    Boolean getWriteToSecondariesValue() {
        return m_writeToSecondaries;
    }

    /** The triggers of the background jobs, by job name ("reconcile", "reap"...). */
    public Map<String, Trigger> getTriggers() {
        return m_triggers;
    }

    @Override
    public String toString() {
        return "TypeConfiguration{type=" + m_type + ", primary=" + m_primary + ", secondaries=" + m_secondaries + "}";
    }
}

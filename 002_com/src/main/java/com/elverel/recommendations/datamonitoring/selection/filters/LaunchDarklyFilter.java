/*
 * Drops candidates for which a boolean config flag, evaluated per view, turns data fetching off.
 * Each candidate gets its own scope built from the pod name, its site luid and its server view id.
 * A rejected candidate is recorded in the shared selection statistics.
 */
package com.elverel.recommendations.datamonitoring.selection.filters;

import com.vallalor.config.IConfigSource;
import com.vallalor.config.scope.Scope;
import com.elverel.recommendations.datamonitoring.selection.Candidate;
import com.elverel.recommendations.datamonitoring.selection.SelectionStatistics;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.core.env.Environment;

/**
 * Filter candidates based on launch darkly values.
 */
public class LaunchDarklyFilter implements ICandidateFilter {

    private static final String ID = "launch-darkly-filter";

    /**
     * Environment property holding the pod name that goes into every scope.
     */
    private static final String LD_POD_KEY = "launchdarkly.pod.name";

    /**
     * Custom scope attribute carrying the candidate's server view id.
     */
    private static final String LD_VIEW_ID_KEY = "viewid";

    private static final String DATA_FETCHING_SHEET_ENABLED_FLAG = "data_monitoring.data_fetching.sheet_enabled";
    /**
     * Fallback value passed with the flag lookup. Because it is true, a candidate is kept whenever
     * the config source returns the default.
     */
    private static final boolean DATA_FETCHING_SHEET_ENABLED_VALUE = true;

    private final Environment m_env;
    private final IConfigSource m_configSource;
    private final SelectionStatistics m_selectionStatistics;

    public LaunchDarklyFilter(final Environment env,
            final IConfigSource configSource,
            final SelectionStatistics statistics) {
        m_env = env;
        m_configSource = configSource;
        m_selectionStatistics = statistics;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public List<Candidate> filter(final List<Candidate> candidates) {
        return candidates.stream()
                .filter(c -> {
                    if (!isCandidateEnabled(c)) {
                        m_selectionStatistics.addRejected(ID, c);
                        return false;
                    }
                    return true;
                })
                .collect(Collectors.toList());
    }

    private boolean isCandidateEnabled(Candidate candidate) {
        // A new scope is built for each candidate, so one config lookup happens per candidate in
        // the list.
        final Scope scope = new Scope()
                .withPodName(m_env.getProperty(LD_POD_KEY))
                .withSiteLuid(candidate.getSheetIdentifier().getSiteLuid().toString())
                .withCustom(LD_VIEW_ID_KEY, candidate.getSheetIdentifier().getServerViewId());
        return m_configSource.getBool(DATA_FETCHING_SHEET_ENABLED_FLAG, scope, DATA_FETCHING_SHEET_ENABLED_VALUE);
    }
}

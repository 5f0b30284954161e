// Stands in for com.elverel.pfc.shared.PreflightCheckRunnerResults of the preflight-check library
// (preflight-check-*.jar), which no served package provides: which checks of a run ran, failed and
// warned, by check name.
package com.elverel.pfc.shared;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class PreflightCheckRunnerResults {
    private final Set<String> m_checksRun = new LinkedHashSet<>();
    private final Set<String> m_checksFailed = new LinkedHashSet<>();
    private final Set<String> m_checksWarned = new LinkedHashSet<>();

    public Set<String> getChecksRun() {
        return Collections.unmodifiableSet(m_checksRun);
    }

    public Set<String> getChecksFailed() {
        return Collections.unmodifiableSet(m_checksFailed);
    }

    public Set<String> getChecksWarned() {
        return Collections.unmodifiableSet(m_checksWarned);
    }

    public void addCheckRun(String checkName) {
        m_checksRun.add(checkName);
    }

    public void addCheckFailed(String checkName) {
        m_checksFailed.add(checkName);
    }

    public void addCheckWarned(String checkName) {
        m_checksWarned.add(checkName);
    }

    @Override
    public String toString() {
        return "run=" + m_checksRun + ", failed=" + m_checksFailed + ", warned=" + m_checksWarned;
    }
}

/*
 * Explains a data-monitoring candidate by checking whether the viz is in the user's recent set,
 * giving 1.0 if it is and 0.0 otherwise. A user missing from the map counts as having no recents,
 * so the result is 0.0. The map is kept by reference, not copied.
 */
package com.elverel.recommendations.service;

import com.elverel.recommendations.ml.representation.VizRecDataMonitoringCandidateExplanation;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class VizRecDataMonitoringCandidateExplainer {

    private final Map<Integer, Set<Integer>> m_userRecents;

    VizRecDataMonitoringCandidateExplainer(Map<Integer, Set<Integer>> userRecents) {
        m_userRecents = userRecents;
    }

    VizRecDataMonitoringCandidateExplanation getExplanation(int userId, int vizId) {
        return new VizRecDataMonitoringCandidateExplanation(
                m_userRecents
                        .getOrDefault(userId, Collections.emptySet())
                        .contains(vizId) ? 1.0 : 0.0
        );
    }
}

/*
 * Pairs a site id with a map of UserVizRecommendations keyed by integer. Both are stored as
 * passed, with no copying and no JSON mapping of their own.
 */
package com.elverel.recommendations.ml.representation;

import java.util.Map;

public class VizRecommendations {
    private final Integer m_siteId;
    private final Map<Integer, UserVizRecommendations> m_model;

    public  VizRecommendations(Integer siteId, Map<Integer, UserVizRecommendations> model) {
        m_siteId = siteId;
        m_model = model;
    }

    public Integer getSiteId() { return m_siteId; }
    public Map<Integer, UserVizRecommendations> getModel() { return m_model; }
}

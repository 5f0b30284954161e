/*
 * Pairs a model id with a list of recommended Viz items, both stored and returned as given, with
 * no copy or null check.
 */
package com.elverel.domain.vizrecommendations;

import java.util.Collections;
import java.util.List;

public class UserVizRecommendations{
    private final String m_modelId;
    private final List<Viz> m_vizRecs;

    public UserVizRecommendations(final String modelId, final List<Viz> vizRecs) {
        m_modelId = modelId;
        m_vizRecs = vizRecs;
    }

    public String getModelId() { return m_modelId; }

    public List<Viz> getVizRecs() { return m_vizRecs; }

    /**
     * Lazy holder: the JVM builds this instance once, thread-safely, on the first empty() call.
     * Its id is empty and its list is immutable, so callers cannot add to it.
     */
    private static class SingletonHelper {
        static final UserVizRecommendations EMPTY_USERVIZREC_INSTANCE = new UserVizRecommendations("", Collections.emptyList());
    }

    public static UserVizRecommendations empty() {
        return SingletonHelper.EMPTY_USERVIZREC_INSTANCE;
    }
}

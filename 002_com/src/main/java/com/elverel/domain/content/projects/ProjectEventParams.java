/*
 * Notification event payload that lists the affected project ids grouped by site id.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.observation.IVizportalNotificationEventParams;

import java.util.List;
import java.util.Map;

public class ProjectEventParams implements IVizportalNotificationEventParams {
    /**
     * Keeps the caller's map as passed, so later changes by the caller show through the getter.
     */
    private final Map<Integer, List<Integer>> m_projectIdsBySiteId;

    public ProjectEventParams(Map<Integer, List<Integer>> projectIdsBySiteIds) {
        m_projectIdsBySiteId = projectIdsBySiteIds;
    }

    public Map<Integer, List<Integer>> getProjectIdsBySiteIds() {
        return m_projectIdsBySiteId;
    }
}

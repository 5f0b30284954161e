package com.elverel.domain.site;

import com.elverel.domain.content.IProgressUpdateCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the deletion of a site: its users and the content of each of its projects, weighted by
 * the number of items of each, and reports the whole as a percentage to the callback (if any).
 */
class DeleteSiteProgress {

    private final IProgressUpdateCallback m_callback;
    private final Map<Integer, Integer> m_projectSizes;
    private final Map<Integer, Integer> m_projectPercentages = new HashMap<>();
    private final long m_totalItems;
    private int m_deletedUsers = 0;

    /**
     * @param numberOfUsers the users of the site, all of which are deleted
     * @param projectSizes the number of items of each project, by project id
     */
    DeleteSiteProgress(final int numberOfUsers, final Map<Integer, Integer> projectSizes,
                       final IProgressUpdateCallback callback) {
        m_projectSizes = projectSizes == null ? new HashMap<>() : projectSizes;
        m_callback = callback;
        long total = numberOfUsers;
        for (Integer size : m_projectSizes.values()) {
            total += size == null ? 0 : size;
        }
        m_totalItems = total;
    }

    synchronized void incrementDeletedUsers(final int deletedUsers) {
        m_deletedUsers += deletedUsers;
        report();
    }

    /**
     * Records how far (in percent) the deletion of one project has come.
     */
    synchronized void setProjectProgress(final int projectId, final int percentage) {
        m_projectPercentages.put(projectId, percentage);
        report();
    }

    private void report() {
        if (m_callback != null) {
            m_callback.onProgressUpdate(getPercentage());
        }
    }

    private int getPercentage() {
        if (m_totalItems <= 0) {
            return 100;
        }
        double deleted = m_deletedUsers;
        for (Map.Entry<Integer, Integer> entry : m_projectPercentages.entrySet()) {
            Integer size = m_projectSizes.get(entry.getKey());
            if (size != null) {
                deleted += size * Math.min(100, entry.getValue()) / 100.0;
            }
        }
        return (int) Math.min(100, Math.floor(deleted / m_totalItems * 100));
    }
}

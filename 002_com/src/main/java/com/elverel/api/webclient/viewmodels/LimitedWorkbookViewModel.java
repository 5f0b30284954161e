/*
 * Presents a limited workbook through getters that read the wrapped workbook on every call and
 * turn ids into decimal strings.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elverel.domain.content.workbooks.ILimitedWorkbook;

public class LimitedWorkbookViewModel {
    private final ILimitedWorkbook m_limitedWorkbook;

    public LimitedWorkbookViewModel(ILimitedWorkbook limitedWorkbook) {
        m_limitedWorkbook = limitedWorkbook;
    }

    public String getId() {
        return Integer.toString(m_limitedWorkbook.getId());
    }

    public String getName() {
        return m_limitedWorkbook.getName();
    }

    public String getProjectId() {
        // A null project id stays null rather than becoming text.
        Integer projectId = m_limitedWorkbook.getProjectId();
        return projectId == null ? null : Integer.toString(projectId);
    }

    public String getOwnerId() {
        return Integer.toString(m_limitedWorkbook.getOwnerId());
    }

    /**
     * The sheet count is the workbook's view count.
     */
    public int getSheetCount() {
        return m_limitedWorkbook.getViewCount();
    }

    public boolean getDisplayTabs() {
        return m_limitedWorkbook.getDisplayTabs();
    }

    /**
     * This getter is left out of Jackson output but stays available to Java callers that need the
     * repository URL.
     */
    @JsonIgnore
    public String getRepositoryUrl() {
        return m_limitedWorkbook.getRepositoryUrl();
    }

    public String getLuid() {
        return m_limitedWorkbook.getLuid();
    }
}

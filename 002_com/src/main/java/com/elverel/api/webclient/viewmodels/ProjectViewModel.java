/*
 * Wraps an IProject together with child project, workbook, view and datasource counts computed
 * elsewhere. Its project getters read the wrapped project on each call. Numeric ids become strings
 * and the creation and update dates become ISO 8601 text, while the permission flags, the parent
 * and controlling project ids and the favorites total pass straight through.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.content.projects.IProject;

public class ProjectViewModel {
    /**
     * Every project getter dereferences this reference, so a null project makes those getters
     * throw, while the count getters still work.
     */
    final IProject m_project;
    final Integer m_childProjectCount;
    final Integer m_workbookCount;
    final Integer m_viewCount;
    final Integer m_datasourceCount;

    /**
     * The four counts are stored as given, nulls included, and their getters return them
     * unchanged.
     */
    public ProjectViewModel(IProject project, Integer childProjectCount, Integer workbookCount,
            Integer viewCount, Integer datasourceCount) {
        m_project = project;
        m_childProjectCount = childProjectCount;
        m_workbookCount = workbookCount;
        m_viewCount = viewCount;
        m_datasourceCount = datasourceCount;
    }

    /**
     * Converts the project id to text, so 17 becomes "17"; getOwnerId does the same for the owner
     * id.
     */
    public String getId() {
        return Integer.toString(m_project.getId());
    }

    public String getLuid() {
        return m_project.getLuid();
    }

    public String getOwnerId() {
        return Integer.toString(m_project.getOwnerId());
    }

    public String getName() {
        return m_project.getName();
    }

    public String getDescription() {
        return m_project.getDescription();
    }

    public boolean isControlledPermissionsEnabled() {
        return m_project.isControlledPermissionsEnabled();
    }

    public boolean isNestedProjectsPermissionsIncluded() {
        return m_project.isNestedProjectsPermissionsIncluded();
    }

    public Integer getControllingPermissionsProjectId() {
        return m_project.getControllingPermissionsProjectId();
    }

    public Integer getParentProjectId() {
        return m_project.getParentProjectId();
    }

    public boolean isTopLevelProject() {
        return m_project.isTopLevelProject();
    }

    public Integer getChildProjectCount() {
        return m_childProjectCount;
    }

    public Integer getWorkbookCount() {
        return m_workbookCount;
    }

    public Integer getViewCount() {
        return m_viewCount;
    }

    public Integer getDatasourceCount() {
        return m_datasourceCount;
    }

    public Long getFavoritesTotal() {
        return m_project.getFavoritesTotal();
    }

    /**
     * Formats the creation date through TimeFormats.ISO8601; getUpdatedAt does the same for the
     * update date.
     */
    public String getCreatedAt() {
        return TimeFormats.ISO8601.formatDate(m_project.getCreatedAt());
    }

    public String getUpdatedAt() {
        return TimeFormats.ISO8601.formatDate(m_project.getUpdatedAt());

    }
}

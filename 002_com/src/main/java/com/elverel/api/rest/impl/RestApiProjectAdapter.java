/*
 * Adapts a domain project for REST responses and adds two things the project itself does not hold:
 * a writeable flag and optional counts of child projects, workbooks, views and datasources. The
 * static factories choose the constructor. Without counts, getContentsCount returns null, and the
 * single-argument factory also leaves the writeable flag null. getContentPermissions combines two
 * project flags into one of three permission-mode names, and the other getters pass project values
 * through.
 */
package com.elverel.api.rest.impl;

import com.elverel.api.rest.util.RestApiContentPermissionMode;
import com.elverel.domain.content.projects.IProject;

import java.util.Date;

public class RestApiProjectAdapter
{
    private IProject m_project;
    /**
     * Null when the adapter is built with adaptProject(project) alone.
     */
    private Boolean m_writeable;
    /**
     * Null unless the six-argument constructor was used; callers must check it before reading
     * counts.
     */
    private RestApiProjectContentsCount m_projectContentsCount;

    public RestApiProjectAdapter(IProject project, Integer projectCount, Integer workbookCount, Integer viewCount, Integer datasourceCount, Boolean isWriteable)
    {
        m_project = project;
        m_writeable = isWriteable;
        m_projectContentsCount = new RestApiProjectContentsCount(projectCount, workbookCount, viewCount, datasourceCount);
    }

    public RestApiProjectAdapter(IProject project, Boolean writeable)
    {
        m_project = project;
        m_projectContentsCount = null;
        m_writeable = writeable;
    }

    public static RestApiProjectAdapter adaptProject(IProject project)
    {
        // Calls the two-argument constructor, so both the writeable flag and the contents count
        // stay null.
        return new RestApiProjectAdapter(project, null);
    }

    public static RestApiProjectAdapter adaptProject(IProject project, Boolean isWriteable)
    {
        return new RestApiProjectAdapter(project, isWriteable);
    }

    public static RestApiProjectAdapter adaptProject(IProject project, Integer projectCount, Integer workbookCount, Integer viewCount, Integer datasourceCount, Boolean writeable)
    {
        return new RestApiProjectAdapter(project, projectCount, workbookCount, viewCount, datasourceCount, writeable);
    }

    public String getId()
    {
        return m_project.getLuid();
    }

    public String getName()
    {
        return m_project.getName();
    }

    public String getDescription()
    {
        return m_project.getDescription();
    }

    public Date getCreatedAt()
    {
        return m_project.getCreatedAt();
    }

    public Date getUpdatedAt()
    {
        return m_project.getUpdatedAt();
    }

    /**
     * Locked projects report LOCKED_TO_PROJECT when nested-project permissions are included, and
     * LOCKED_TO_PROJECT_WITHOUT_NESTED otherwise. Unlocked projects report MANAGED_BY_OWNER,
     * whatever the nested flag says.
     */
    public String getContentPermissions()
    {
        if (m_project.isControlledPermissionsEnabled())
        {
            return m_project.isNestedProjectsPermissionsIncluded() ?
                    RestApiContentPermissionMode.LOCKED_TO_PROJECT.getName() :
                    RestApiContentPermissionMode.LOCKED_TO_PROJECT_WITHOUT_NESTED.getName();
        }

        return RestApiContentPermissionMode.MANAGED_BY_OWNER.getName();
    }

    public String getControllingPermissionsProjectId()
    {
        return m_project.getControllingPermissionsProjectLuid();
    }

    public String getParentProjectId()
    {
        return m_project.getParentProjectLuid();
    }

    public boolean isTopLevelProject()
    {
        return m_project.isTopLevelProject();
    }

    public Boolean getWriteable()
    {
        return m_writeable;
    }

    public RestApiProjectContentsCount getContentsCount()
    {
        return m_projectContentsCount;
    }

    /**
     * Holds the four optional counts as Integer, so each one can be null independently of the
     * others. It is a non-static inner class, so each instance is tied to its adapter.
     */
    public class RestApiProjectContentsCount
    {
        private Integer m_projectCount;
        private Integer m_workbookCount;
        private Integer m_viewCount;
        private Integer m_datasourceCount;

        public RestApiProjectContentsCount(Integer projectCount, Integer workbookCount, Integer viewCount, Integer datasourceCount)
        {
            m_projectCount = projectCount;
            m_workbookCount = workbookCount;
            m_viewCount = viewCount;
            m_datasourceCount = datasourceCount;
        }

        public Integer getProjectCount()
        {
            return m_projectCount;
        }

        public Integer getWorkbookCount()
        {
            return m_workbookCount;
        }

        public Integer getViewCount()
        {
            return m_viewCount;
        }

        public Integer getDatasourceCount()
        {
            return m_datasourceCount;
        }
    }
}

/*
 * Wraps one project plus a prepared owner view model and favorite flag for the web client, reading
 * every other value from the project at call time. Ids are rendered as decimal text and timestamps
 * as ISO 8601 strings; permission-related values pass through unchanged, so a null controlling
 * project id stays null.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.projects.IProject;

/**
 * ViewModel for a single Project, with full access to metadata
 */
public class DetailedProjectViewModel
{
    /**
     * Package-private and final, so code in this package can read the wrapped project directly but
     * nothing can replace it after construction.
     */
    final IProject m_project;
    final UserViewModel m_owner;
    final boolean m_isFavorited;

    public DetailedProjectViewModel( IProject project, UserViewModel owner, boolean isFavorited)
    {
        m_project = project;
        m_owner = owner;
        m_isFavorited = isFavorited;
    }

    public String getId()
    {
        return Integer.toString( m_project.getId());
    }

    public String getLuid()
    {
        return m_project.getLuid();
    }

    public UserViewModel getOwner()
    {
        return m_owner;
    }

    public String getName()
    {
        return m_project.getName();
    }

    public String getDescription()
    {
        return m_project.getDescription();
    }

    public boolean isControlledPermissionsEnabled()
    {
        return m_project.isControlledPermissionsEnabled();
    }

    public boolean isNestedProjectsPermissionsIncluded()
    {
        return m_project.isNestedProjectsPermissionsIncluded();
    }

    public Integer getControllingPermissionsProjectId()
    {
        return m_project.getControllingPermissionsProjectId();
    }

    public Integer getParentProjectId()
    {
        // The cast requires the project object to also implement IContentItemWithProjectId; any
        // other implementation makes this getter throw ClassCastException.
        return ((IContentItemWithProjectId) m_project).getParentProjectIdLegacy();
    }
    
    public boolean isTopLevelProject()
    {
        return m_project.isTopLevelProject();
    }

    public String getProjectLuid()
    {
        // Returns the same value as getLuid, read from the project itself.
        return m_project.getLuid();
    }

    public String getCreatedAt()
    {
        return TimeFormats.ISO8601.formatDate( m_project.getCreatedAt());
    }

    public String getUpdatedAt()
    {
        return TimeFormats.ISO8601.formatDate( m_project.getUpdatedAt());
    }

    public boolean isFavorite()
    {
        return m_isFavorited;
    }
}

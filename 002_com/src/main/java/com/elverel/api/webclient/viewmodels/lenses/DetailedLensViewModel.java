/*
 * Adapts one ILens for the web client's detailed view, pairing it with an owner, project and
 * datasource view model and a favorite flag. Lens values are read from the lens each time a getter
 * is called. Numeric ids are turned into decimal strings, and timestamps are formatted with
 * TimeFormats.ISO8601. The four extra values are stored at construction and handed back unchanged.
 */
package com.elverel.api.webclient.viewmodels.lenses;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.domain.content.lenses.ILens;

public class DetailedLensViewModel
{
    public DetailedLensViewModel(
        ILens lens,
        UserViewModel owner,
        ProjectNameViewModel project,
        LensDatasourceViewModel datasource,
        boolean isFavorited)
    {
        m_lens = lens;
        m_owner = owner;
        m_project = project;
        m_datasource = datasource;
        m_isFavorited = isFavorited;
    }

    public String getId()
    {
        // Ids leave as text, e.g. a lens id of 42 is returned as "42".
        return Integer.toString(m_lens.getId());
    }

    public String getLuid()
    {
        return m_lens.getLuid();
    }

    public String getName()
    {
        return m_lens.getName();
    }

    public String getUpdatedAt()
    {
        return TimeFormats.ISO8601.formatDate(m_lens.getUpdatedAt());
    }

    public String getCreatedAt()
    {
        return TimeFormats.ISO8601.formatDate(m_lens.getCreatedAt());
    }

    public String getOwnerId()
    {
        return Integer.toString(m_lens.getOwnerId());
    }

    public String getProjectId()
    {
        // The parent project id is boxed and may be null. The check keeps Integer.toString from
        // unboxing null, so null comes back as null while 7 becomes "7".
        Integer projectId = m_lens.getParentProjectId();
        return projectId == null ? null : Integer.toString(projectId);
    }

    public String getDescription()
    {
        return m_lens.getDescription();
    }

    public String getDatasourceId()
    {
        return Integer.toString(m_lens.getDatasourceId());
    }

    public UserViewModel getOwner()
    {
        return m_owner;
    }

    public ProjectNameViewModel getProject()
    {
        return m_project;
    }

    public LensDatasourceViewModel getDatasource()
    {
        return m_datasource;
    }

    public boolean isFavorite()
    {
        return m_isFavorited;
    }

    public String getRepositoryUrl()
    {
        return m_lens.getRepositoryUrl();
    }

    /**
     * These are package-private and final, so the references are fixed once the constructor has
     * run.
     */
    final ILens m_lens;
    final UserViewModel m_owner;
    final ProjectNameViewModel m_project;
    final LensDatasourceViewModel m_datasource;
    final boolean m_isFavorited;
}

/*
 * Lighter form of a lens for list entries. It wraps one ILens and exposes the same read-through
 * getters as DetailedLensViewModel, without owner, project, datasource or favorite data, which
 * LensListViewModel carries beside the list.
 */
package com.elverel.api.webclient.viewmodels.lenses;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.content.lenses.ILens;

public class LensViewModel
{
    public LensViewModel(ILens lens)
    {
        m_lens = lens;
    }

    public String getId()
    {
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
        // A null parent project stays null, so Integer.toString never unboxes null; 12 becomes
        // "12".
        Integer projectId = m_lens.getParentProjectId();
        return projectId == null ? null : Integer.toString(projectId);
    }

    public String getDescription()
    {
        return m_lens.getDescription();
    }

    public String getRepositoryUrl()
    {
        return m_lens.getRepositoryUrl();
    }

    final ILens m_lens;
}

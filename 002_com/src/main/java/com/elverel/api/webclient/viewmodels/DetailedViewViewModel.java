/*
 * Presents one view for the web client, combining the view itself with caller-supplied workbook,
 * owner, project, favorite flag, site prefix and hit counts. Simple values are read from the view
 * on each call, with ids as decimal text and timestamps as ISO 8601 strings. The thumbnail and
 * edit links are built by helper classes from the view's ids, and the edit link also needs the
 * workbook's repository URL and the site prefix.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.util.VizportalLinkHelper;
import com.elverel.core.controller.EditViewUrlHelper;
import com.elverel.domain.content.views.IView;

import java.util.Collection;
import java.util.List;

/**
 * Response model for GetDetailedView
 *
 */
public class DetailedViewViewModel
{
    final IView m_view;
    final LimitedWorkbookViewModel m_workbook;
    final UserViewModel m_owner;
    final ProjectNameViewModel m_project;
    final boolean m_isFavorite;
    /**
     * Prefix for site-scoped paths, passed only to the edit-link helper.
     */
    final String m_sitePrefix;
    /**
     * Stored and returned as the same list object, so changes the caller makes after construction
     * are visible here.
     */
    final List<Long> m_hitsTimeSeries;

    public DetailedViewViewModel( IView view, LimitedWorkbookViewModel workbook,
            UserViewModel owner, ProjectNameViewModel project, boolean isFavorite, String sitePrefix,
            List<Long> hitsTimeSeries)
    {
        m_view = view;
        m_workbook = workbook;
        m_owner = owner;
        m_project = project;
        m_isFavorite = isFavorite;
        m_sitePrefix = sitePrefix;
        m_hitsTimeSeries = hitsTimeSeries;
    }

    public String getId()
    {
        return Integer.toString( m_view.getId());
    }

    public String getLuid()
    {
        return m_view.getLuid();
    }

    public String getIndex()
    {
        return Integer.toString( m_view.getIndex());
    }

    public String getName()
    {
        return m_view.getName();
    }

    public String getCreatedAt()
    {
        return TimeFormats.ISO8601.formatDate( m_view.getCreatedAt());
    }

    public String getUpdatedAt()
    {
        return TimeFormats.ISO8601.formatDate( m_view.getUpdatedAt());
    }

    public String getPath()
    {
        return m_view.getPath();
    }

    public String getThumbnailUrl()
    {
        // The helper receives both the view id and the view's thumbnail id.
        return VizportalLinkHelper.getViewThumbnailUrl( m_view.getId(), m_view.getThumbnailId());
    }

    public String getEditUrl()
    {
        // Requires a non-null workbook view model, because its repository URL is read here; the
        // view contributes only its sheet id.
        return EditViewUrlHelper.getEditViewUrl( m_sitePrefix, m_workbook.getRepositoryUrl(),
                m_view.getSheetId());
    }

    public Collection<String> getTags()
    {
        return m_view.getTags();
    }

    public boolean isFavorite()
    {
        return m_isFavorite;
    }

    public LimitedWorkbookViewModel getWorkbook()
    {
        return m_workbook;
    }

    public UserViewModel getOwner()
    {
        return m_owner;
    }

    public ProjectNameViewModel getProject()
    {
        return m_project;
    }

    public List<Long> getHitsTimeSeries()
    {
        return m_hitsTimeSeries;
    }

    public String getSheetType()
    {
        return m_view.getSheetType();
    }
}

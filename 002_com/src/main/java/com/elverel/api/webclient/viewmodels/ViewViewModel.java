/*
 * Shows one view to the client, reading each value live from the wrapped view. Ids are returned as
 * strings and the update time is formatted as ISO 8601. Usage info can be supplied up front; when
 * it is not, it is built from the view's own usage and favorites data each time it is requested.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.util.VizportalLinkHelper;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.ViewUsageInfoViewModel;
import com.elverel.domain.content.views.IView;

import java.util.Collection;
import java.util.Optional;

import javax.annotation.Nullable;

public class ViewViewModel
{
    final IView m_view;
    final Optional<ViewUsageInfoViewModel> m_usageInfo;

    public ViewViewModel(IView view, @Nullable ViewUsageInfoViewModel usageInfo)
    {
        this.m_view = view;
        // A null usage info becomes an empty Optional, the same state the one-argument constructor
        // sets.
        this.m_usageInfo = Optional.ofNullable(usageInfo);
    }

    public ViewViewModel(IView view)
    {
        this.m_view = view;
        this.m_usageInfo = Optional.empty();
    }

    public String getId()
    {
        return Integer.toString(m_view.getId());
    }
    
    public String getLuid()
    {
        return m_view.getLuid();
    }

    public String getIndex()
    {
        return Integer.toString(m_view.getIndex());
    }
    
    public String getWorkbookId()
    {
        return Integer.toString(m_view.getWorkbookId());
    }

    public String getName()
    {
        return m_view.getName();
    }

    public String getUpdatedAt()
    {
        return TimeFormats.ISO8601.formatDate(m_view.getUpdatedAt());
    }

    public String getPath()
    {
        return m_view.getPath();
    }

    public String getThumbnailUrl()
    {
        // Without a thumbnail id, the update time in epoch milliseconds is used instead, e.g. an
        // update at 1000 ms gives "1000".
        String thumbnailParameter = m_view.getThumbnailId();
        if (thumbnailParameter == null)
            thumbnailParameter = String.valueOf(m_view.getUpdatedAt().getTime());

        return VizportalLinkHelper.getViewThumbnailUrl(m_view.getId(), thumbnailParameter);
    }

    public Collection<String> getTags()
    {
        return m_view.getTags();
    }

    public ViewUsageInfoViewModel getUsageInfo()
    {
        // orElse builds the fallback model on every call, even when usage info was supplied, so
        // the view's usage and favorites data are read each time.
        return m_usageInfo.orElse(new ViewUsageInfoViewModel(m_view.getContentUsageInfo(), m_view.getFavoritesTotal()));
    }
}

/*
 * Adapts an ICustomizedView into string values. Numeric ids become decimal strings and dates
 * become ISO 8601 text, and both are computed again on each getter call instead of being cached.
 */
package com.elverel.api.webclient.viewmodels.customizedviews;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.ContentUsageInfoViewModel;
import com.elverel.domain.content.customizedviews.ICustomizedView;

public class CustomizedViewViewModel
{
  private final ICustomizedView m_customizedView;
  
  public CustomizedViewViewModel(ICustomizedView customView)
  {
    m_customizedView = customView;
  }
  
  public String getId()
  {
    return Integer.toString(m_customizedView.getId());
  }
  
  public String getUrlId()
  {
    return m_customizedView.getUrlId();
  }
  
  public String getName()
  {
    return m_customizedView.getName();
  }
  
  public String getOwnerId()
  {
    // getCreatorId() is unboxed through intValue(), so a null creator id throws
    // NullPointerException, while 7 becomes "7".
    return Integer.toString(m_customizedView.getCreatorId().intValue());
  }
  
  public String getLastAccessedAt()
  {
    return TimeFormats.ISO8601.formatDate(m_customizedView.getAccessedAt());
  }
  
  public String getUpdatedAt()
  {
    return TimeFormats.ISO8601.formatDate(m_customizedView.getModifiedAt());
  }
  
  public String getViewId()
  {
    return Integer.toString(m_customizedView.getViewId().intValue());
  }
  
  /**
   * Builds a new ContentUsageInfoViewModel on every call from the view's current usage info.
   */
  public ContentUsageInfoViewModel getUsageInfo()
  {
    return new ContentUsageInfoViewModel(m_customizedView.getContentUsageInfo());
  }
  
  public String getViewName()
  {
    // Returns the view's original view name, which is separate from its own name returned by
    // getName().
    return m_customizedView.getOriginalViewName();
  }
  
  public String getLuid()
  {
    return m_customizedView.getLuid();
  }
}

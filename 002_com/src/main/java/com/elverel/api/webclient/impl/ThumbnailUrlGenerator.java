/*
 * Produces a thumbnail URL for a workbook or view, or null when none can be built. getThumbnailUrl
 * dispatches on the content type. The workbook path prefers the default view's thumbnail id, and
 * the view path prefers the view's own thumbnail id. Both fall back to the last-updated time in
 * milliseconds as the URL's second argument. All lookups run as the site's service process user,
 * which the constructor resolves once.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.util.VizportalLinkHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tries to retrieve thumbnail urls for workbooks or views.
 */
public class ThumbnailUrlGenerator {

  private final Logger m_logger = LoggerFactory.getLogger(ThumbnailUrlGenerator.class);

  private final IAuthenticatedUser m_serviceProcessUser;
  private final IWorkbookService m_workbookService;
  private final IAuthorizationService m_authorizationService;

  private final int m_siteId;

  public ThumbnailUrlGenerator(IAuthorizationService authorizationService, IWorkbookService workbookService, int siteId) {
    m_authorizationService = authorizationService;
    m_workbookService =  workbookService;
    m_siteId = siteId;
    // Resolved once here, so each generator is tied to one site and reuses this user for every
    // lookup.
    m_serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(m_siteId);
  }

  public String getThumbnailUrl(IContentItem content) {
    // An exception from a lookup or from building the link is logged as a warning with the content
    // type and id, and becomes a null result.
    try {
      if (ContentType.WORKBOOK.equals(content.getType())) {
        return getWorkbookThumbnailUrl(content.getId());
      } else if (ContentType.VIEW.equals(content.getType())) {
        return getViewThumbnailUrl(content.getId());
      }
    } catch (Exception ex) {
      m_logger.warn(MessageFormat.format("Unable to retrieve thumbnail url for {0} with id:{1}", content.getType(),
          content.getId()), ex);
      return null;
    }
    // Content types other than workbook and view have no thumbnail here and also yield null.
    return null;
  }

  private String getWorkbookThumbnailUrl(int workbookId) {
    IView defaultView = m_workbookService.getDefaultView(m_serviceProcessUser, workbookId);
    if (defaultView != null) {
      String thumbnailId = defaultView.getThumbnailId();
      if (thumbnailId != null) {
        return VizportalLinkHelper.getWorkbookThumbnailUrl(workbookId, defaultView.getThumbnailId());
      }
    }
    // This fallback applies when there is no default view or the view has no thumbnail id: the
    // workbook's update time, e.g. 1500000000000 ms, is passed in place of the thumbnail id.
    IWorkbook workbook = m_workbookService.getWorkbook(m_serviceProcessUser, workbookId);
    String updatedAtTimeStamp = String.valueOf(workbook.getUpdatedAt().getTime());
    return VizportalLinkHelper.getWorkbookThumbnailUrl(workbookId, updatedAtTimeStamp);
  }

  private String getViewThumbnailUrl(int viewId) {
    IView view = m_workbookService.getView(m_serviceProcessUser, viewId);
    if (view.getThumbnailId() != null) {
      return VizportalLinkHelper.getViewThumbnailUrl(view.getId(), view.getThumbnailId());
    }
    // Same fallback for a view: its update time in milliseconds is used in place of the missing
    // thumbnail id.
    String updatedAtTimeStamp = String.valueOf(view.getUpdatedAt().getTime());
    return VizportalLinkHelper.getViewThumbnailUrl(view.getId(), updatedAtTimeStamp);
  }

}

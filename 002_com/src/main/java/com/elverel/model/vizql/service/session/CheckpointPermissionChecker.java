/*
 * Decides which view id a checkpoint sheet link may target by reading a views_id pair from a raw
 * parameter string. It returns -1 when no link applies and 0 when the id equals lastAdminViewLink.
 * Admins get the parsed id. Other users get it only if they own the view, which is looked up as
 * the site's service process user; anyone else gets a VizqlException.
 */
package com.elverel.model.vizql.service.session;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.model.vizql.exception.VizqlException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CheckpointPermissionChecker
{
  /**
   * Matches views_id=<digits> only as a whole &-separated pair: "a=1&views_id=42&b=2" matches
   * "&views_id=42", but "xviews_id=42" and "views_id=42x" do not.
   */
  private static final Pattern VIEWS_ID_PATTERN = Pattern.compile("(^|&)(views_id=\\d+)(?=($|&))");
  private final IAuthorizationService m_authorizationService;
  private final IWorkbookService m_workbookService;

  public CheckpointPermissionChecker(IWorkbookService workbookService, IAuthorizationService authorizationService)
  {
    m_workbookService = workbookService;
    m_authorizationService = authorizationService;
  }

  public int getCheckpointViewId(IUser user, String workbookName, String lastAdminViewLink, String unknownParams)
    throws VizqlException
  {
    if (!workbookName.equals("views")) return -1;
    // Reached only for the "views" workbook, so an empty string elsewhere still returns -1.
    if (unknownParams.isEmpty()) throw new VizqlException("Cannot apply sheetlink.");
    Matcher m = VIEWS_ID_PATTERN.matcher(unknownParams);
    if (!m.find()) return -1;
    // group(0) may start with "&", so splitting "&views_id=42" on "=" and taking index 1 leaves
    // "42".
    String viewIdStr = m.group(0).split("=")[1];
    if (viewIdStr.equals(lastAdminViewLink)) return 0;
    // A digit run outside int range makes parseInt throw NumberFormatException, not
    // VizqlException.
    int viewId = Integer.parseInt(viewIdStr);
    if (user.isAdmin())
    {
      return viewId;
    }

    IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
    IView view = m_workbookService.findViewById(authUser, viewId);
    if (user.getId() == view.getOwnerId())
    {
      return viewId;
    }
    throw new VizqlException("Cannot apply sheetlink.");
  }
}

/*
 * Handles two viz snapshot requests for a VizQL session: applying a stored snapshot by id, and
 * creating a new one from a sheet. Each handler reads request parameters through SimpleParams and
 * hands the work to the injected IVizSnapshotService. It then looks up a localized success message
 * through the inherited m_messageHelper, sets status 200 on the servlet response, and returns a
 * response object carrying that message and status. Creation first sets the state's default
 * language and locale from the request's preferred locales. It then wraps the new snapshot id in a
 * view model holding image and thumbnail URLs.
 */
package com.elverel.controller.vizql.vizsnapshot;

import com.vallalor.core.config.IAppConfig;
import com.elverel.controller.vizql.VizqlController;
import com.elverel.controller.vizql.util.StateLocaleResolver;
import com.elverel.controller.vizql.util.ViewerLocalizationHelper;
import com.elverel.core.controller.VizSnapshotImageUrlHelper;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.exception.InvalidRequestException;
import com.elverel.model.vizql.service.session.SheetParams;
import com.elverel.model.vizql.service.vizsnapshot.IVizSnapshotService;
import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.web.utils.SimpleParams;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VizSnapshotController extends VizqlController
{
  private final IVizSnapshotService m_vizSnapshotService;
  private final StateLocaleResolver m_localeResolver;

  @Autowired
  public VizSnapshotController(IAppConfig app,
                              StateLocaleResolver localeResolver,
                              IVizSnapshotService vizSnapshotService,
                              MessageHelper messageHelper,
                              ViewerLocalizationHelper viewerLocalizationHelper)
  {
    super(app, messageHelper, viewerLocalizationHelper);

    m_localeResolver = localeResolver;

    m_vizSnapshotService = vizSnapshotService;
  }

  public ApplyVizSnapshotResponse applyVizSnapshot(IAuthenticatedUser authUser,
                                                   String sessionId,
                                                   HttpServletRequest request,
                                                   HttpServletResponse response) throws Exception
  {
    SimpleParams requestParams = new SimpleParams(request.getParameterMap());
    // A null default marks an absent parameter, and the check below rejects it before the service
    // is called.
    Integer vizSnapshotId = requestParams.getInteger("viz_snapshot_id", null);

    if (vizSnapshotId == null)
    {
      throw new InvalidRequestException("Request must include integer parameter viz_snapshot_id.");
    }

    // The session id is wrapped in VizqlParams; if the service throws, the exception leaves the
    // method before any status or message is set.
    m_vizSnapshotService.applyVizSnapshot(new VizqlParams(sessionId), vizSnapshotId);

    int status = 200;
    // The snapshot id is passed as an argument to the localized message lookup.
    String successMsg = m_messageHelper.getString(Code.VIZ_SNAPSHOT_S_SUCCESSFUL_APPLY, vizSnapshotId);

    // The same status value goes both to the HTTP response and into the returned body.
    response.setStatus(status);
    return new ApplyVizSnapshotResponse(successMsg, status);
  }

  public CreateVizSnapshotResponse createVizSnapshot(IAuthenticatedUser authUser,
                                                     String vqlSessionId,
                                                     HttpServletRequest request,
                                                     HttpServletResponse response) throws Exception
  {
    // This runs first, ahead of the snapshot creation and the success message lookup.
    m_localeResolver.setDefaultStateLanguageAndLocale(request.getLocales());

    SimpleParams requestParams = new SimpleParams(request.getParameterMap());
    // sheet_id defaults to null when absent, and unlike applyVizSnapshot nothing here rejects a
    // missing value before SheetParams is built.
    String sheetId = requestParams.getString("sheet_id", null);
    SheetParams sheetParams = new SheetParams(vqlSessionId, sheetId);

    // The service returns the new snapshot's id, which the helper below turns into a view model
    // with URLs.
    int vizSnapshotId = m_vizSnapshotService.createVizSnapshot(sheetParams);
    VizSnapshotViewModel vizSnapshotViewModel = createVizSnapshotViewModel(vizSnapshotId);

    int status = 200;
    String successMsg = m_messageHelper.getString(Code.VIZ_SNAPSHOT_S_SUCCESSFUL_SAVE);

    response.setStatus(status);
    return new CreateVizSnapshotResponse(successMsg, status, vizSnapshotViewModel);
  }

  /**
   * Returns null for a null id; otherwise it asks VizSnapshotImageUrlHelper for that id's image
   * and thumbnail URLs.
   */
  private static VizSnapshotViewModel createVizSnapshotViewModel(Integer vizSnapshotId)
  {
    if (vizSnapshotId == null)
    {
      return null;
    }

    final String vizSnapshotImageUrl = VizSnapshotImageUrlHelper.getVizSnapshotImageUrl(vizSnapshotId);
    final String vizSnapshotThumbnailUrl = VizSnapshotImageUrlHelper.getVizSnapshotThumbnailUrl(vizSnapshotId);

    return new VizSnapshotViewModel(vizSnapshotId, vizSnapshotImageUrl, vizSnapshotThumbnailUrl);
  }
}

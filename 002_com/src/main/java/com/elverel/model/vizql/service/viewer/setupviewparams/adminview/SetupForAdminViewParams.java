package com.elverel.model.vizql.service.viewer.setupviewparams.adminview;

import com.elverel.model.vizql.service.viewer.SetupForViewParams;

/**
 * Params for admin view setup calls
 */
public class SetupForAdminViewParams extends SetupForViewParams
{
  /**
   * These request values are stored as given; nothing here checks them.
   */
  public String requestHost;
  public String xforwardedHost;
  public String requestPort;
  public String httpReferer;

  /**
   * The id of the view version to fetch.
   * <p>
   * If you are not calling from an admin view, do not set this value.
   */
  public Integer viewId;
  /**
   * The id of the data source version to fetch.
   * <p>
   * If you are not calling from an admin view, do not set this value.
   */
  public Integer datasourceId;
  /**
   * The id of the lens to fetch.
   * <p>
   * If you are not calling from an admin view, do not set this value.
   */
  public Integer lensId;

  /**
   * Every instance marks itself as an admin view, whatever the caller passes.
   */
  public SetupForAdminViewParams(String sessionId, String workbookName, String viewName)
  {
    super(sessionId, workbookName, viewName);
    isAdminView = true;
  }
}

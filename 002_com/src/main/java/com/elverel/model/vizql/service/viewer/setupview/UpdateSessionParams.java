package com.elverel.model.vizql.service.viewer.setupview;

import com.elverel.model.vizql.service.viewer.SetupForViewParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.FetchViewResponse;

/**
 * The information needed to update a session.
 *
 * Includes the workbook payloads, and the view parameters.
 */
public class UpdateSessionParams
{
  public final SetupForViewParams setupViewParams;
  public final FetchViewResponse fetchViewResponse;

  /**
   * Both references are kept as passed. There is no null check and no copy.
   */
  public UpdateSessionParams(final SetupForViewParams setupViewParams, final FetchViewResponse fetchViewResponse)
  {
    this.fetchViewResponse = fetchViewResponse;
    this.setupViewParams = setupViewParams;
  }
}

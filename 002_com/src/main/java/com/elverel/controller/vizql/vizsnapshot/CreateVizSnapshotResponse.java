/*
 * Response body for creating a viz snapshot: msg and status come from BaseResponse, and the public
 * vizSnapshot view model may be null.
 */
package com.elverel.controller.vizql.vizsnapshot;

import com.elverel.model.vizql.service.session.BaseResponse;

public class CreateVizSnapshotResponse extends BaseResponse
{
  public VizSnapshotViewModel vizSnapshot;

  public CreateVizSnapshotResponse(String msg, Integer status, VizSnapshotViewModel vizSnapshot)
  {
    this.msg = msg;
    this.status = status;
    this.vizSnapshot = vizSnapshot;
  }
}

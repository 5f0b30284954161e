/*
 * Response body for applying a viz snapshot, setting the msg and status fields inherited from
 * BaseResponse.
 */
package com.elverel.controller.vizql.vizsnapshot;

import com.elverel.model.vizql.service.session.BaseResponse;

public class ApplyVizSnapshotResponse extends BaseResponse
{
  public ApplyVizSnapshotResponse(String msg, int status)
  {
    this.msg = msg;
    this.status = status;
  }
}

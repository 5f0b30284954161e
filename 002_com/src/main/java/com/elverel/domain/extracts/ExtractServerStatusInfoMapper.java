/*
 * Turns any exception into a server status record. Exceptions that implement the status interface
 * report their own record; every other exception gets one fixed fallback.
 */
package com.elverel.domain.extracts;

import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

public class ExtractServerStatusInfoMapper
{
  public static ServerStatusInfo getServerStatusInfo(Exception ex)
  {
    if ((ex instanceof IStatusException)) {
      return ((IStatusException)ex).getServerStatusInfo();
    }
    // Fallback for exceptions without their own status: a constant error code, System as the
    // source and UNKNOWN as the status code.
    return new ServerStatusInfo(new TableauErrorCode(-1817750202), TableauErrorSource.System, TableauStatusCode.UNKNOWN);
  }
}

/*
 * Declares session-scoped operations on a data alert named by the caller, from reading and
 * evaluating it to showing its dialog and serializing it. It also declares one session-wide check
 * of whether the has-data test is supported.
 */
package com.elverel.nativeapi.commands;

import com.elverel.nativeapi.enums.DataAlertDialogMode;
import com.elverel.nativeapi.session.IVqlSessionId;

public interface IDataAlertCommands
{
  DataAlertInfoResult getDataAlertInfo(IVqlSessionId vqlSessionId, String dataAlertName);
  
  boolean hasData(IVqlSessionId vqlSessionId, String dataAlertName);

  AlertResult evaluateDataAlert(IVqlSessionId vqlSessionId, String dataAlertName);

  void displayDataAlert(IVqlSessionId vqlSessionId, String dataAlertName, DataAlertDialogMode mode);

  boolean isHasDataSupported(IVqlSessionId vqlSessionId);

  String serializeAlert(IVqlSessionId vqlSessionId, String NData, String serializedAlert);
}

/*
 * Contract for fetching, as a string, a workbook's degradations for a target product version.
 */
package com.elverel.nativeapi.commands;

import com.elverel.nativeapi.session.IVqlSessionId;

public interface IFileFormatCommands
{
  String getWorkbookDegradations(IVqlSessionId vqlSessionId, String productVersion);
}

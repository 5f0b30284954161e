/*
 * Asks the session, through a TabDoc command, for the workbook degradations that apply to a given
 * product version, and returns the raw string reply unchanged.
 */
package com.elverel.nativeapi.commands;

import com.elverel.nativeapi.dll.StringOptionTable;
import com.elverel.nativeapi.session.IVqlSessionId;

import org.springframework.stereotype.Component;

@Component
public class FileFormatCommands implements IFileFormatCommands
{
  @Override
  public String getWorkbookDegradations(IVqlSessionId session, String productVersion)
  {
    StringOptionTable args = new StringOptionTable();
    // The option key is a literal name here rather than one looked up through ParamName.
    args.put("VersionNameRest", productVersion);
    return CommandHandler.executeForSession(session, CommandNamespace.TabDoc, CommandName.ExportAsVersionDetailsRestApi, args);
  }
}

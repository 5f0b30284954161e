/*
 * Sends TabDoc commands that have the session read a data source or workbook file and write a
 * prepared DOM to an XML output file. Both methods build the same two-entry option table, keyed by
 * minified document parameter names, and differ only in the command name they send.
 */
package com.elverel.nativeapi.commands;

import com.elverel.nativeapi.dll.StringOptionTable;
import com.elverel.nativeapi.session.IVqlSessionId;

import java.io.File;

import org.springframework.stereotype.Component;

@Component
public class DomCommands implements IDomCommands
{
  @Override
  public void prepareAndWriteDomFromTds(IVqlSessionId session, File inputTdsFile, File outputXmlFile)
  {
    StringOptionTable args = new StringOptionTable();
    // Absolute paths are used so that a relative File is resolved against this process's working
    // directory before it is passed on.
    args.put(ParamName.getDocParamMinified(2718), inputTdsFile.getAbsolutePath());
    args.put(ParamName.getDocParamMinified(2719), outputXmlFile.getAbsolutePath());

    // The string that executeForSession returns is not used, so this method reports nothing back
    // to its caller.
    CommandHandler.executeForSession(session, CommandNamespace.TabDoc, CommandName.PrepareAndWriteDomFromTds, args);
  }
  
  @Override
  public void prepareAndWriteDomFromTwb(IVqlSessionId session, File inputTwbFile, File outputXmlFile)
  {
    StringOptionTable args = new StringOptionTable();
    args.put(ParamName.getDocParamMinified(2718), inputTwbFile.getAbsolutePath());
    args.put(ParamName.getDocParamMinified(2719), outputXmlFile.getAbsolutePath());

    CommandHandler.executeForSession(session, CommandNamespace.TabDoc, CommandName.PrepareAndWriteDomFromTwb, args);
  }
}

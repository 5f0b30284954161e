/*
 * Contract for turning a data source or workbook file into a DOM XML file on disk within a
 * session; DomCommands implements it.
 */
package com.elverel.nativeapi.commands;

import com.elverel.nativeapi.session.IVqlSessionId;

import java.io.File;

public interface IDomCommands
{
  void prepareAndWriteDomFromTds(IVqlSessionId session, File inputTdsFile, File outputXmlFile);
  
  void prepareAndWriteDomFromTwb(IVqlSessionId session, File inputTwbFile, File outputXmlFile);
}

/*
 * Declares session-scoped queries about a view's marks, its shelves and the session's worksheet
 * ids, and whether the content is user-specific; every one returns a raw string.
 */
package com.elverel.nativeapi.commands;

import com.elverel.nativeapi.session.IVqlSessionId;

public interface IDataCommands
{
  String getViewMarksData(IVqlSessionId vqlSessionId, String viewId);
  
  String getViewShelves(IVqlSessionId vqlSessionId, String viewId);
  
  String getViewWorksheetIds(IVqlSessionId vqlSessionId);

  String isUserSpecific(IVqlSessionId vqlSessionId);
}

/*
 * Contract for listing a filter field's children on a sheet; it takes the concrete VqlSessionId
 * where sibling interfaces take IVqlSessionId.
 */
package com.elverel.nativeapi.commands;

import com.elverel.nativeapi.presmodels.FilterShowChildrenResponsePresModel;
import com.elverel.nativeapi.session.VqlSessionId;

public interface IFilterCommands
{
  FilterShowChildrenResponsePresModel filterShowChildren(VqlSessionId sessionId, String sheetName, String fieldId, int searchLevel, String searchQuery);
}

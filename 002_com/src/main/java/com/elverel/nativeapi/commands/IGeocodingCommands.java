/*
 * Contract for pointing a document at a named geocoding source within a session.
 */
package com.elverel.nativeapi.commands;

import com.elverel.nativeapi.session.IVqlSessionId;

public interface IGeocodingCommands
{
  void updateGeocodingPath(IVqlSessionId vqlSessionId, String documentPath, String geocodingName);
}

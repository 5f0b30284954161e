/*
 * Points a document at a named geocoding source. The document path and geocoding name are filled
 * into an UpdateGeocodingPaths parameter model, which is sent through the shared pres-model
 * command handler. The method returns nothing from that call.
 */
package com.elverel.nativeapi.commands;

import com.elverel.nativeapi.presmodels.UpdateGeocodingPathsParamPresModel;
import com.elverel.nativeapi.presmodels.UpdateGeocodingPathsResultPresModel;
import com.elverel.nativeapi.session.IVqlSessionId;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GeocodingCommands implements IGeocodingCommands
{
  @Autowired
  public GeocodingCommands(PresModelParamResultCommandHandler pmCmdHandler)
  {
    m_pmCmdHandler = pmCmdHandler;
  }

  @Override
  public void updateGeocodingPath(IVqlSessionId vqlSessionId, String documentPath, String geocodingName)
  {
    UpdateGeocodingPathsParamPresModel pm = new UpdateGeocodingPathsParamPresModel();

    pm.documentPath = documentPath;
    pm.geocodingName = geocodingName;

    // The result class lets the handler decode the reply as an
    // UpdateGeocodingPathsResultPresModel, but the decoded value is dropped here.
    m_pmCmdHandler.invokeCommand(vqlSessionId, CommandName.UpdateGeocodingPaths, pm, UpdateGeocodingPathsResultPresModel.class);
  }

  private final PresModelParamResultCommandHandler m_pmCmdHandler;
}

/*
 * Spring component registering the "global_geocoding" SOS type, exposing shared geocoding
 * databases to the storage layer for listing and reaping. The injected GeocodingInfoService
 * returns bare SOS id strings, and this class wraps each in a SosItemIdentifier tied to the global
 * site context, since global items belong to no single site. list and reapItems then reduce those
 * identifiers back to their ids.
 */
package com.elverel.resource.maps.sos;

import com.elverel.resource.maps.GeocodingInfoService;
import com.elverel.sos.ISupportsReaping;
import com.elverel.sos.Type;
import com.elverel.sos.interfaces.SiteIsolationHelper;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListAll;
import com.elverel.sos.interfaces.type.ISupportsListToDeleteItems;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GlobalGeocodingType extends Type
    implements ISupportsListAll, ISupportsListToDeleteItems, ISupportsReaping
{
  public GlobalGeocodingType()
  {
    super("global_geocoding");
  }

  public List<String> list()
  {
    return listAll().stream().map(SosItemIdentifier::getId).collect(Collectors.toList());
  }

  /**
   * Each id string passes through a SosItemIdentifier and back, so the result matches what the
   * service returned for reaping.
   */
  public List<String> reapItems()
  {
    return listToDeleteItems().stream().map(SosItemIdentifier::getId).collect(Collectors.toList());
  }

  public Collection<SosItemIdentifier> listAll()
  {
    // Global descriptors have no site id, so every item gets the global site context.
    return m_geocodingInfoService.getAllGlobalGeocodingSosIds().stream()
      .map(sosId -> new SosItemIdentifier(SiteIsolationHelper.getGlobalSiteContext(), sosId))
      .collect(Collectors.toList());
  }

  public Collection<SosItemIdentifier> listToDeleteItems()
  {
    // Same wrapping as listAll, applied to the ids the service selects as unused.
    return m_geocodingInfoService.reapUnusedGlobalDatabases().stream()
      .map(sosId -> new SosItemIdentifier(SiteIsolationHelper.getGlobalSiteContext(), sosId))
      .collect(Collectors.toList());
  }

  @Autowired
  private GeocodingInfoService m_geocodingInfoService;
}

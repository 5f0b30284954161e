/*
 * Spring component registering the "geocoding" SOS type, letting the storage layer enumerate
 * custom geocoding items and ask which can be reaped. Both queries delegate to the injected
 * GeocodingInfoService; list and reapItems only flatten the returned identifiers to their id
 * strings.
 */
package com.elverel.resource.maps.sos;

import com.elverel.resource.maps.GeocodingInfoService;
import com.elverel.sos.ISupportsReaping;
import com.elverel.sos.Type;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListAll;
import com.elverel.sos.interfaces.type.ISupportsListToDeleteItems;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CustomGeocodingType extends Type
    implements ISupportsListAll, ISupportsListToDeleteItems, ISupportsReaping
{
  public CustomGeocodingType()
  {
    super("geocoding");
  }

  public List<String> list()
  {
    return listAll().stream().map(SosItemIdentifier::getId).collect(Collectors.toList());
  }

  public List<String> reapItems()
  {
    return listToDeleteItems().stream().map(SosItemIdentifier::getId).collect(Collectors.toList());
  }

  public Collection<SosItemIdentifier> listAll()
  {
    // The service already returns full SosItemIdentifier objects, so no site context is added
    // here.
    return m_geocodingInfoService.getAllCustomGeocodingSosIds();
  }

  public Collection<SosItemIdentifier> listToDeleteItems()
  {
    // Each call asks the service afresh; nothing is cached between listToDeleteItems and
    // reapItems.
    return m_geocodingInfoService.reapUnusedCustomDatabases();
  }

  @Autowired
  private GeocodingInfoService m_geocodingInfoService;
}

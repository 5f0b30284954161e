/*
 * JAXB adapter converting SiteUserAuthSetting values to and from the wire strings ServerDefault,
 * SAML and OpenID. MARSHAL_MAP drives both directions, and the static block inverts it into
 * UNMARSHAL_MAP at class load.
 */
package com.elverel.api.rest.util;

import com.google.common.collect.ImmutableMap;
import com.elverel.domain.user.auth.SiteUserAuthSetting;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class SiteUserAuthSettingTypeAdapter extends XmlAdapter<String, SiteUserAuthSetting> {

  private static final Map<String, SiteUserAuthSetting> UNMARSHAL_MAP = new HashMap<String, SiteUserAuthSetting>();
  private static final Map<SiteUserAuthSetting, String> MARSHAL_MAP = ImmutableMap.of(
    SiteUserAuthSetting.DEFAULT, "ServerDefault",
    SiteUserAuthSetting.SAML, "SAML",
    SiteUserAuthSetting.OIDC, "OpenID");

  static {
    // Wire strings must stay distinct, or a later entry overwrites an earlier one here.
    for (final Map.Entry<SiteUserAuthSetting, String> entry : MARSHAL_MAP.entrySet()) {
      UNMARSHAL_MAP.put(entry.getValue(), entry.getKey());
    }
  }

  @Override
  public SiteUserAuthSetting unmarshal(final String value) {
    // Matching is exact and case-sensitive, so "saml" or null is not found and throws.
    final SiteUserAuthSetting setting = UNMARSHAL_MAP.get(value);
    if (setting == null) {
      throw new IllegalArgumentException("The supplied siteUserAuthSettingType value '" + value + "' is invalid.");
    }
    return setting;
  }

  @Override
  public String marshal(final SiteUserAuthSetting value) {
    // A setting without an entry marshals to null.
    return MARSHAL_MAP.get(value);
  }
}

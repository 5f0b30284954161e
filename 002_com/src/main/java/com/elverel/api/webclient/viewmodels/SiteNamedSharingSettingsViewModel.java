/*
 * Carries the single flag that says whether named sharing is on for a site. It can be built from
 * JSON or from code.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SiteNamedSharingSettingsViewModel {

  private boolean m_namedSharingEnabled;

  /**
   * Jackson uses this constructor and binds the JSON property "namedSharingEnabled" to the flag.
   */
  @JsonCreator
  public SiteNamedSharingSettingsViewModel(
    @JsonProperty("namedSharingEnabled") boolean namedSharingEnabled) {

    m_namedSharingEnabled = namedSharingEnabled;
  }

  public boolean isNamedSharingEnabled() {
    return m_namedSharingEnabled;
  }

}

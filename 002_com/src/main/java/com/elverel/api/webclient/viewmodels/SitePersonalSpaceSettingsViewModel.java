/*
 * Carries a site's personal space settings: whether the feature is on, whether a storage quota is
 * set, and the quota value. It can be built by Jackson from JSON or left at defaults by the
 * no-argument constructor.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SitePersonalSpaceSettingsViewModel {

  private boolean m_personalSpaceEnabled;
  private boolean m_personalSpaceStorageQuotaSet;
  /**
   * Boxed so it can be null, which is separate from the boolean that records whether a quota is
   * set.
   */
  private Long m_personalSpaceStorageQuota;

  /**
   * Leaves both flags false and the quota null.
   */
  public SitePersonalSpaceSettingsViewModel() {}

  /**
   * Jackson binds the three named JSON properties to the fields. The quota-set flag and the quota
   * value are stored independently, and neither is checked against the other.
   */
  @JsonCreator
  public SitePersonalSpaceSettingsViewModel(
      @JsonProperty("personalSpaceEnabled") boolean personalSpaceEnabled,
      @JsonProperty("personalSpaceStorageQuotaSet") boolean personalSpaceStorageQuotaSet,
      @JsonProperty("personalSpaceStorageQuota") Long personalSpaceStorageQuota) {
    m_personalSpaceEnabled = personalSpaceEnabled;
    m_personalSpaceStorageQuotaSet =  personalSpaceStorageQuotaSet;
    m_personalSpaceStorageQuota = personalSpaceStorageQuota;
  }

  public boolean isPersonalSpaceEnabled() {
    return m_personalSpaceEnabled;
  }

  public boolean isPersonalSpaceStorageQuotaSet() {
    return m_personalSpaceStorageQuotaSet;
  }

  public Long getPersonalSpaceStorageQuota() {
    return m_personalSpaceStorageQuota;
  }

}

/*
 * Carries a site's sandbox settings: an overall switch, separate switches for data sources and
 * flows, whether a storage quota is set, and the quota value. Jackson creates it from JSON by
 * property name. The no-argument constructor leaves every flag false and the quota null.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SiteSandboxSettingsViewModel {

  private boolean m_sandboxEnabled;
  private boolean m_sandboxDatasourcesEnabled;
  private boolean m_sandboxFlowsEnabled;
  private boolean m_sandboxStorageQuotaSet;
  /**
   * Boxed so it can be null. Whether a quota is in force is recorded separately in
   * m_sandboxStorageQuotaSet.
   */
  private Long m_sandboxStorageQuota;

  public SiteSandboxSettingsViewModel() {}

  /**
   * Each JSON property name matches a field name without its m_ prefix. The values are stored as
   * given, with no check that the quota agrees with the quota-set flag or that the sub-switches
   * agree with the main switch.
   */
  @JsonCreator
  public SiteSandboxSettingsViewModel(
      @JsonProperty("sandboxEnabled") boolean sandboxEnabled,
      @JsonProperty("sandboxDatasourcesEnabled") boolean sandboxDatasourcesEnabled,
      @JsonProperty("sandboxFlowsEnabled") boolean sandboxFlowsEnabled,
      @JsonProperty("sandboxStorageQuotaSet") boolean sandboxStorageQuotaSet,
      @JsonProperty("sandboxStorageQuota") Long sandboxStorageQuota) {
    m_sandboxEnabled = sandboxEnabled;
    m_sandboxDatasourcesEnabled =  sandboxDatasourcesEnabled;
    m_sandboxFlowsEnabled =  sandboxFlowsEnabled;
    m_sandboxStorageQuotaSet =  sandboxStorageQuotaSet;
    m_sandboxStorageQuota = sandboxStorageQuota;
  }

  public boolean isSandboxEnabled() {
    return m_sandboxEnabled;
  }

  public boolean isSandboxDatasourcesEnabled() {
    return m_sandboxDatasourcesEnabled;
  }

  public boolean isSandboxFlowsEnabled() {
    return m_sandboxFlowsEnabled;
  }

  public boolean isSandboxStorageQuotaSet() {
    return m_sandboxStorageQuotaSet;
  }

  /**
   * Can return null even when isSandboxStorageQuotaSet is true, because the constructor does not
   * check the two against each other.
   */
  public Long getSandboxStorageQuota() {
    return m_sandboxStorageQuota;
  }
}

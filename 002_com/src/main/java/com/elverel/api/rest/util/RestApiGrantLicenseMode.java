package com.elverel.api.rest.util;

import com.google.common.collect.ImmutableMap;
import com.elverel.domain.user.GrantLicenseMode;

/**
 * Maps each REST API name and domain GrantLicenseMode to a constant, in both directions.
 */
public enum RestApiGrantLicenseMode {

  ON_LOGIN("onLogin", GrantLicenseMode.ON_LOGIN),

  ON_SYNC("onSync", GrantLicenseMode.ON_SYNC);

  // Helper map for converting from rest api name (i.e. "onLogin") to its corresponding enum, and vice versa
  private static ImmutableMap<String, RestApiGrantLicenseMode> s_restApiNameToGrantLicenseMode;
  private static ImmutableMap<GrantLicenseMode, RestApiGrantLicenseMode> s_grantLicenseModeToRestApi;

  // Fields
  private final String m_restApiName;
  private final GrantLicenseMode m_grantLicenseMode;

  static {

    // ImmutableMap.Builder.build() throws on duplicate keys, so two constants sharing a name or a
    // mode would fail class initialization.
    final ImmutableMap.Builder<String, RestApiGrantLicenseMode> restApiNameToGrantLicenseModeBuilder = ImmutableMap.builder();
    final ImmutableMap.Builder<GrantLicenseMode, RestApiGrantLicenseMode> grantLicenseModeToRestApiBuilder = ImmutableMap.builder();

    for (final RestApiGrantLicenseMode value : values()) {
      restApiNameToGrantLicenseModeBuilder.put(value.getRestApiName(), value);
      grantLicenseModeToRestApiBuilder.put(value.getGrantLicenseMode(), value);
    }

    s_restApiNameToGrantLicenseMode = restApiNameToGrantLicenseModeBuilder.build();
    s_grantLicenseModeToRestApi = grantLicenseModeToRestApiBuilder.build();
  }

  private RestApiGrantLicenseMode(String restApiName, GrantLicenseMode grantLicenseMode) {
    m_restApiName = restApiName;
    m_grantLicenseMode = grantLicenseMode;
  }

  public String getRestApiName() {
    return m_restApiName;
  }

  public GrantLicenseMode getGrantLicenseMode() {
    return m_grantLicenseMode;
  }

  /**
   * Returns the corresponding enum value for the passed in REST API string name (i.e. "onLogin").
   *
   */
  public static final RestApiGrantLicenseMode fromString(String restApiName) {
    // Matching is exact and case-sensitive; an unknown or null name returns null.
    return s_restApiNameToGrantLicenseMode.get(restApiName);
  }

  /**
   * Returns the corresponding RestApiGrantLicenseMode value for the given GrantLicenseMode enum.
   *
   */
  public static final RestApiGrantLicenseMode fromGrantLicenseMode(GrantLicenseMode grantLicenseMode) {
    // Returns null for any GrantLicenseMode without a matching constant.
    return s_grantLicenseModeToRestApi.get(grantLicenseMode);
  }
}

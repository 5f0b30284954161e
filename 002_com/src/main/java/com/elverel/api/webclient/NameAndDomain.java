/*
 * Immutable set of name, domain name and grant-license mode that Jackson builds through the
 * annotated constructor from the JSON keys name, domainName and grantLicenseMode.
 */
package com.elverel.api.webclient;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class NameAndDomain {
  public final String m_name;
  public final String m_domainName;
  public final String m_grantLicenseMode;

  @JsonCreator
  public NameAndDomain(@JsonProperty("name") String name,
          @JsonProperty("domainName") String domainName,
          @JsonProperty("grantLicenseMode") String grantLicenseMode) {
    m_name = name;
    m_domainName = domainName;
    m_grantLicenseMode = grantLicenseMode;
  }
}

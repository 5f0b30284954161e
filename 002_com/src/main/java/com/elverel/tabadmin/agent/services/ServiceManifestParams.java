/*
 * Holds a validated service name and version, gives the manifest file name derived from them, and
 * compares by value so it can serve as a map key.
 */
package com.elverel.tabadmin.agent.services;

import com.google.common.base.Objects;
import com.elverel.service.ServiceValidators;

/**
 * Bundles the service name and version used to determine the manifest file name and locate the file.
 */
public final class ServiceManifestParams {
  private String m_name;
  private String m_version;

  /**
   * Both values are validated before they are stored, so an instance never holds an invalid name
   * or version.
   */
  public ServiceManifestParams(String name, String version) {
    ServiceValidators.validateBaseServiceName(name);
    ServiceValidators.validateVersionString(version);
    m_name = name;
    m_version = version;
  }

  public String getServiceName() {
    return m_name;
  }

  public String getVersion() {
    return m_version;
  }

  /**
   * For example, ("svc", "1.2") gives "svc.1.2.json".
   */
  public String getFilename() {
    return String.format("%s.%s.json", m_name, m_version);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    // Requires the exact same class, not a subclass. The class is final, so this amounts to
    // comparing the name and version.
    if (obj.getClass() != getClass()) {
      return false;
    }
    final ServiceManifestParams manifest = (ServiceManifestParams) obj;
    return Objects.equal(m_name, manifest.m_name)
           && Objects.equal(m_version, manifest.m_version);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(m_name, m_version);
  }
}

/*
 * Holds a domain's id, name and permissions, all set once in the constructor and never changed;
 * getDomainPermissions returns the stored value typed as Enum<EdgePoolDomainPermissions>.
 */
package com.elverel.domain.online.edgepool;

public class EdgePoolDomain implements IEdgePoolDomain {

  private final String m_id;
  private final String m_domainName;
  private final EdgePoolDomainPermissions m_domainPermissions;

  public EdgePoolDomain(String id, String domainName, EdgePoolDomainPermissions domainPermissions) {
    m_id = id;
    m_domainName = domainName;
    m_domainPermissions = domainPermissions;
  }

  public String getId() {
    return m_id;
  }

  public String getDomainName() {
    return m_domainName;
  }

  public Enum<EdgePoolDomainPermissions> getDomainPermissions() {
    return m_domainPermissions;
  }
}

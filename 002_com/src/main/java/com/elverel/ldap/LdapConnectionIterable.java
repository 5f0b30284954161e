package com.elverel.ldap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;

/**
 * The LDAP servers of an SRV attribute, in the order the DNS answer lists them. A missing
 * attribute gives no servers.
 */
public class LdapConnectionIterable implements Iterable<LdapConnection>
{
  private final List<LdapConnection> m_connections;

  public LdapConnectionIterable(Attribute srvRecords)
  {
    final List<LdapConnection> connections = new ArrayList<>();
    if (srvRecords != null) {
      try {
        for (int i = 0; i < srvRecords.size(); i++) {
          connections.add(LdapConnection.fromSrvRecord(String.valueOf(srvRecords.get(i))));
        }
      } catch (NamingException e) {
        throw LdapUtils.newLDAPConnectException(e);
      }
    }
    m_connections = Collections.unmodifiableList(connections);
  }

  public int size()
  {
    return m_connections.size();
  }

  @Override
  public Iterator<LdapConnection> iterator()
  {
    return m_connections.iterator();
  }
}

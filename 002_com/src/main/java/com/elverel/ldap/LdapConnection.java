package com.elverel.ldap;

/**
 * One LDAP server from a DNS SRV record of the form "priority weight port target".
 */
public class LdapConnection
{
  private final int m_priority;
  private final int m_weight;
  private final int m_port;
  private final String m_serverName;

  public LdapConnection(int priority, int weight, int port, String serverName)
  {
    m_priority = priority;
    m_weight = weight;
    m_port = port;
    m_serverName = serverName;
  }

  /**
   * Parses one SRV record; the trailing dot of the target name is dropped.
   */
  public static LdapConnection fromSrvRecord(String record)
  {
    final String[] parts = record.trim().split("\\s+");
    if (parts.length != 4) {
      throw new IllegalArgumentException("Not an SRV record: " + record);
    }
    String target = parts[3];
    if (target.endsWith(".")) {
      target = target.substring(0, target.length() - 1);
    }
    return new LdapConnection(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), target);
  }

  public int getPriority()
  {
    return m_priority;
  }

  public int getWeight()
  {
    return m_weight;
  }

  public int getPort()
  {
    return m_port;
  }

  public String getServerName()
  {
    return m_serverName;
  }

  @Override
  public String toString()
  {
    return m_priority + " " + m_weight + " " + m_port + " " + m_serverName;
  }
}

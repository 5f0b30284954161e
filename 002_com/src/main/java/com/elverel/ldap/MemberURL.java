package com.elverel.ldap;

/**
 * The parts of a dynamic group's memberURL "ldap:///baseDn?attributes?scope?filter". The scope
 * uses the SearchControls numbers: 0 base, 1 one level, 2 subtree.
 */
public class MemberURL
{
  private final String m_baseDn;
  private final String m_attributes;
  private final int m_scope;
  private final String m_filter;

  public MemberURL(String baseDn, String attributes, int scope, String filter)
  {
    m_baseDn = baseDn;
    m_attributes = attributes;
    m_scope = scope;
    m_filter = filter;
  }

  public String getBaseDn()
  {
    return m_baseDn;
  }

  public String getAttributes()
  {
    return m_attributes;
  }

  public int getScope()
  {
    return m_scope;
  }

  public String getFilter()
  {
    return m_filter;
  }
}

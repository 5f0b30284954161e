package com.elverel.ldap;

import java.util.List;

/**
 * Chooses which domain controllers of a domain, and in which order, are asked for the AD site.
 */
public interface IActiveDirectoryHostnameRankingStrategy
{
  List<String> rankHostnames(LdapConnectionIterable connectionList);
}

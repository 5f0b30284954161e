/*
 * Ranks domain controllers by SRV priority, lowest first, then by weight, highest first, and keeps
 * the names of at most three of them.
 */
package com.elverel.ldap;

import com.google.common.collect.Comparators;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class ActiveDirectorySrvRecordHostnameRankingStrategy implements IActiveDirectoryHostnameRankingStrategy
{
  /**
   * For example, (priority 0, weight 50) comes before (0, 10), which comes before (1, 100).
   */
  private static final Comparator<LdapConnection> SRV_RECORD_COMPARATOR =
      Comparator.comparing(LdapConnection::getPriority)
          .thenComparing(Comparator.comparing(LdapConnection::getWeight).reversed());

  private static final int MAX_HOSTNAMES = 3;

  @Override
  public List<String> rankHostnames(LdapConnectionIterable connectionList)
  {
    // Comparators.least returns the smallest three in sorted order, or fewer when the list is
    // shorter.
    return StreamSupport.stream(connectionList.spliterator(), false)
        .collect(Comparators.least(ActiveDirectorySrvRecordHostnameRankingStrategy.MAX_HOSTNAMES, SRV_RECORD_COMPARATOR))
        .stream()
        .map(LdapConnection::getServerName)
        .collect(Collectors.toList());
  }
}

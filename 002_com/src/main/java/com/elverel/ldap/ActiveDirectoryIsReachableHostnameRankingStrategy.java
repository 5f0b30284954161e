/*
 * Picks one reachable domain controller from an SRV-derived list. Every host is probed on a pool
 * of at most 30 threads. The first host that answers is stored in a shared atomic reference and
 * releases a one-count latch, which the caller waits on for at most ten seconds before stopping
 * the pool. The result holds at most one hostname, so a caller such as ADLdapConnectionManager
 * gets only that host to try for the site lookup.
 */
package com.elverel.ldap;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveDirectoryIsReachableHostnameRankingStrategy implements IActiveDirectoryHostnameRankingStrategy
{
  private static final Logger LOGGER = LoggerFactory.getLogger(ActiveDirectoryIsReachableHostnameRankingStrategy.class);
  /**
   * Each probe waits up to 5000 ms for the host to answer.
   */
  private static final int IS_REACHABLE_DEFAULT_TIMEOUT_MILLIS = (int)Duration.ofSeconds(5).toMillis();
  /**
   * This caps the whole ranking, not each host. With more than 30 hosts, the extra tasks queue
   * behind running probes and may never start before the wait ends.
   */
  private static final long LATCH_AWAIT_TIMEOUT_SECONDS = Duration.ofSeconds(10).getSeconds();

  /**
   * Probing is kept in its own overridable method so the network check can be replaced without
   * changing the ranking logic.
   */
  @VisibleForTesting
  protected boolean isReachable(String hostname, int timeout) throws IOException
  {
    return InetAddress.getByName(hostname).isReachable(timeout);
  }

  /**
   * Takes a list of hostnames and queries all of the hostnames in parallel using InetAddress.isReachable.
   *
   * @param connectionList the list of hostnames to query.
   * @return a list holding the first hostname that returned true for InetAddress.isReachable, or an empty list.
   */
  @Override
  public List<String> rankHostnames(LdapConnectionIterable connectionList)
  {
    // Returning early also avoids Math.min giving 0, because a fixed thread pool of size 0 throws
    // IllegalArgumentException.
    if (connectionList.size() <= 0) {
      return ImmutableList.of();
    }
    final AtomicReference<String> serverName = new AtomicReference<>();
    final CountDownLatch latch = new CountDownLatch(1);
    // For example, 50 hosts give 30 threads, and the remaining 20 tasks wait in the pool's queue.
    final ExecutorService executor = Executors.newFixedThreadPool(Math.min(connectionList.size(), 30));

    for (LdapConnection connection : connectionList) {
      final String host = connection.getServerName();
      executor.execute(() -> {
        try {
          // Once another task has found a host, queued tasks return without probing.
          if (!Strings.isNullOrEmpty(serverName.get())) {
            return;
          }

          LOGGER.debug(String.format("Checking the host - %s to see if it is reachable", host));
          boolean status = isReachable(host, IS_REACHABLE_DEFAULT_TIMEOUT_MILLIS);

          if (status) {
            // compareAndSet keeps only the first success; later successes leave the value alone,
            // and their extra countDown calls have no effect on a latch already at zero.
            serverName.compareAndSet(null, host);
            latch.countDown();
          }
        } catch (Exception e) {
          LOGGER.warn(String.format("Cannot establish connection with %s", host), e);
        }
      });
    }

    try {
      // The boolean result of await is ignored. Whether a host was found is decided below from
      // serverName, which covers success, timeout and interruption alike.
      latch.await(LATCH_AWAIT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    } catch (Exception e) {
      LOGGER.warn("Thread was interrupted while waiting for ldap polling to complete. " +
          "A server hostname may not have been received", e);
    }

    // shutdownNow interrupts running probes and drops queued tasks without waiting for them. A
    // probe that has already passed its isReachable call can still set serverName, but only after
    // this method has read it.
    executor.shutdownNow();

    if (serverName.get() == null) {
      LOGGER.warn("All domain controller requests timed out. No Domain controller was found");
      return ImmutableList.of();
    }

    return ImmutableList.of(serverName.get());
  }
}

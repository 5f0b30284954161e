package com.elverel.tdfs.common.thriftauth;

import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.vallalor.core.config.IAppConfig;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Set;

/**
 * The addresses of the workers of the cluster, which are the only clients allowed to call the
 * thrift services of the file store and the status server: the loopback addresses, this server's
 * own addresses and those of the hosts of "worker.hosts".
 */
public class WorkerIPAddresses {
  private final Set<InetAddress> m_ips;

  public WorkerIPAddresses(ServiceDiscoveryClient discoveryClient, IAppConfig app) {
    this(IPUtils.getAllWorkerAddresses(app.getPropertyAsList("worker.hosts", String.class)));
  }

  public WorkerIPAddresses(Set<InetAddress> ips) {
    m_ips = Collections.unmodifiableSet(ips);
  }

  /** Whether the addresses are known; calls are refused until they are. */
  public boolean isPopulated() {
    return !m_ips.isEmpty();
  }

  public Set<InetAddress> getIps() {
    return m_ips;
  }
}

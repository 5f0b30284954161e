/*
 * Checks whether a data engine instance running on this machine accepts connections.
 * pingLocalHyper asks the discovery client for instances registered as "hyper" and takes the first
 * one whose host matches either this worker's name or a loopback name computed once in the
 * constructor. It picks that instance's primary port, falling back to a static port name, and then
 * attempts an SSL socket connect. Any connect failure is logged and reported as false instead of
 * being thrown.
 */
package com.elverel.domain.extracts;

import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.domain.nativeapi.IDataEngineService;
import com.elverel.service.discovery.ServiceDiscoveryClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Handles service discovery for Tableau Hyper services.
 */
@Service
public class DataEngineService implements IDataEngineService
{
  private final Logger m_logger = LoggerFactory.getLogger(DataEngineService.class);
  /**
   * Set once in the constructor and only read afterwards; the fallback covers the host name and
   * both the IPv4 and IPv6 loopback forms.
   */
  private String[] m_loopbackAddresses;

  private final ServiceDiscoveryClient m_discoveryClient;
  private final IWorkerIdentityService m_workerIdentityService;

  @Autowired
  public DataEngineService(ServiceDiscoveryClient discoveryClient,
                           IWorkerIdentityService workerIdentityService)
  {
    m_discoveryClient = discoveryClient;
    m_workerIdentityService = workerIdentityService;

    // Split the string form of the loopback address (host/address) by
    // forward slashes to get the names and addresses of the loopback
    // device, used to decide which instances are local.
    try
    {
      m_loopbackAddresses = InetAddress.getLoopbackAddress().toString().split("/");
    }
    catch (Exception e)
    {
      m_logger.warn("Could not determine loopback addresses; using " +
                    "canonical localhost, 127.0.0.1, ::1");
      m_loopbackAddresses = new String[] { "localhost", "127.0.0.1", "::1" };
    }
  }

  /**
   * The comparison ignores case, so a discovered host of "LOCALHOST" matches "localhost"; the
   * worker name is checked before the loopback entries.
   */
  private boolean isLocalhost(String hostname)
  {
    String localhostName = m_workerIdentityService.getWorkerName();
    if (hostname.compareToIgnoreCase(localhostName) == 0)
      return true;

    for (String localhostAddress : m_loopbackAddresses)
    {
      if (hostname.compareToIgnoreCase(localhostAddress) == 0)
        return true;
    }
    return false;
  }

  // Checks that an SSL socket can connect to the instance within two seconds.
  private boolean pingInstance(String instanceType, String server, int port)
  {
    try (Socket socket = SSLSocketFactory.getDefault().createSocket())
    {
      InetSocketAddress addr = new InetSocketAddress(server, port);
      // The 2000 ms limit covers only the TCP connect; no TLS handshake or data exchange takes
      // place before the socket closes, so an open port is enough to pass.
      socket.connect(addr, 2000);
    }
    catch (IOException exc)
    {
      // Timeouts and unresolvable hosts also arrive as IOException, so they end here as false.
      m_logger.warn("Error pinging "+instanceType+" instance ["+server+":"+port+"]:" + exc.getMessage());
      return false;
    }
    return true;
  }

  @Override
  public boolean pingLocalHyper()
  {
    List<ServiceInstanceInfo> instances = m_discoveryClient.findInstances("hyper");

    // The loop stops at the first local instance and returns its result, even if later local
    // instances exist.
    for (ServiceInstanceInfo instanceInfo : instances)
    {
      String server = instanceInfo.getHost();
      if (!isLocalhost(server))
        continue;
      Integer port = instanceInfo.getPort(StandardPort.PRIMARY);
      if (port == null)
      {
        // Fall back to the static primary port name when no primary port is reported.
        String HYPER_STATIC_PRIMARY_PORT_SERVICE = "staticPrimary";
        port = instanceInfo.getPort(HYPER_STATIC_PRIMARY_PORT_SERVICE);
      }
      // A local instance that reports neither port gives false without trying any other instance.
      if (port == null)
        return false;
      return pingInstance("local Hyper", server, port);
    }
    // Reached when discovery returns no instances or when none of them is local.
    return false;
  }
}

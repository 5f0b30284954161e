package com.elverel.tdfs.common.thriftauth;

import com.elverel.utils.net.IpAddressUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains utility functions for dealing with IP addresses.
 */
public class IPUtils {

  static private Logger s_logger = LoggerFactory.getLogger(IPUtils.class);

  /**
   * Get a list of all the IP addresses for all the workers listed.
   * The returned list includes the local loopback address.
   *
   * @param hostNames The list of the hostnames to resolve.
   * @return The list of IP addresses for the hostnames given.
   */
  public static Set<InetAddress> getAllWorkerAddresses(Collection<String> hostNames) {
    Set<InetAddress> rval = new HashSet<>();
    try {
      // Always include the loopback addresses.
      rval.add(InetAddress.getByName("127.0.0.1"));
      // Both loopback literals are added so local clients pass whichever stack they connect on.
      // Literals are parsed without a lookup, so the catch is not expected to run.
      rval.add(InetAddress.getByName("::1"));
    } catch (UnknownHostException e) {
      // Shouldn't happen
    }

    for (InetAddress a : IpAddressUtils.stringToInetAddressList(StringUtils.join(hostNames, ','))) {
      // Skip loopback addresses.
      if (!a.isLoopbackAddress()) {
        s_logger.debug("Resolved address " + a);
        rval.add(a);
      }
    }
    // A failure listing interfaces is only logged, and the set is returned without the local
    // addresses.
    try {
      // add IP addresses of possible nic IPs of the local server, but trim loopback ips.
      rval.addAll(getLocalIPs());
    } catch (SocketException ex) {
      s_logger.error("Exception getting local IPs", ex);
    }

    s_logger.info(String.format("Resolved %d IP addresses for workers: %s", rval.size(), StringUtils.join(rval, ", ")));
    return rval;
  }

  /**
   * gets a collection of all the {@link InetAddress}es of the local server's non-loopback interfaces, any IPv4 or IPv6.
   * 
   * @return the set of local ips or an empty set. Never null.
   * @throws SocketException on any {@link NetworkInterface} errors.
   */
  public static Set<InetAddress> getLocalIPs() throws SocketException {
    Set<InetAddress> rval = new HashSet<>();
    Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
    while (networkInterfaces.hasMoreElements()) {
      NetworkInterface nic = networkInterfaces.nextElement();
      // A loopback interface is skipped with all its addresses. Every address on the other
      // interfaces is kept, including link-local ones.
      if (!nic.isLoopback()) {
        Enumeration<InetAddress> inetAddresses = nic.getInetAddresses();
        while (inetAddresses.hasMoreElements()) {
          InetAddress addr = inetAddresses.nextElement();
          s_logger.debug("Resolved address " + addr + " for localhost ");
          rval.add(addr);
        }
      }
    }
    return rval;
  }
  
  /**
   * determines if a string is {@link InetAddress} composite of IPv6 or IPv4
   * 
   * @param hostAddress {@link InetAddress#getHostAddress()}
   * @return true if IPv6 / false if IPv4
   * 
   */
  public static boolean isIPv6(String hostAddress) {
    return hostAddress.contains(":");
  }
}

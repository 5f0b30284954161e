/*
 * Parses a CIDR string into an address and a prefix length, clears every bit after the prefix, and
 * keeps the resulting network address, which getNetworkAddress returns as text.
 */
package com.elverel.ldap;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An address block in CIDR notation, for example "10.1.2.3/24", whose network address is
 * "10.1.2.0".
 */
public class CIDRUtils
{
  private final InetAddress m_networkAddress;

  public CIDRUtils(String cidr) throws UnknownHostException
  {
    final int slash = cidr.indexOf('/');
    if (slash < 0) {
      throw new IllegalArgumentException("Not in CIDR notation: " + cidr);
    }
    final byte[] address = InetAddress.getByName(cidr.substring(0, slash)).getAddress();
    final int prefixLength = Integer.parseInt(cidr.substring(slash + 1));
    // The prefix may be 0 to 32 bits for a 4-byte IPv4 address, or 0 to 128 bits for IPv6.
    if (prefixLength < 0 || prefixLength > address.length * 8) {
      throw new IllegalArgumentException("Invalid prefix length: " + cidr);
    }
    for (int i = 0; i < address.length; i++) {
      final int bitsKept = Math.max(0, Math.min(8, prefixLength - i * 8));
      address[i] &= (byte) (0xff << (8 - bitsKept));
    }
    m_networkAddress = InetAddress.getByAddress(address);
  }

  public String getNetworkAddress()
  {
    return m_networkAddress.getHostAddress();
  }
}

/*
 * Parses host strings and checks IP addresses against configured lists. getHostFromHostAndPort
 * strips ports and IPv6 brackets, and the resolving methods pass each entry through it before any
 * InetAddress lookup. isIpAddressInRange turns the address into an unsigned number and tests it
 * against each comma-separated range through inRange. Resolution and parse failures are logged or
 * mapped to false rather than thrown.
 */
package com.elverel.utils.net;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IpAddressUtils
{
    private static final Logger s_logger = LoggerFactory.getLogger(IpAddressUtils.class);

    private IpAddressUtils()
    {
    }

    /**
     * The host of "host", "host:port", "[v6]", "[v6]:port" or a bare IPv6 address.
     */
    public static String getHostFromHostAndPort(String hostAndPort)
    {
        String value = hostAndPort.trim();
        if (value.startsWith("["))
        {
            int end = value.indexOf(']');
            // "[::1]:8080" gives "::1". Without a closing bracket, everything after "[" is
            // returned, so "[::1" also gives "::1".
            return end < 0 ? value.substring(1) : value.substring(1, end);
        }
        int colon = value.indexOf(':');
        // Exactly one colon marks host:port, so "db:5432" gives "db". Two or more colons mean a
        // bare IPv6 address such as "fe80::1", which is returned whole.
        if (colon >= 0 && colon == value.lastIndexOf(':'))
        {
            return value.substring(0, colon);
        }
        return value;
    }

    /** The addresses of the comma-separated hosts; a host that does not resolve is logged and left out. */
    public static List<InetAddress> stringToInetAddressList(String hosts)
    {
        List<InetAddress> result = new ArrayList<>();
        if (hosts == null)
        {
            return result;
        }
        for (String host : hosts.split(","))
        {
            String trimmed = host.trim();
            // Blank entries from stray commas, as in "a, ,b", are skipped rather than looked up.
            if (trimmed.isEmpty())
            {
                continue;
            }
            try
            {
                // One host may resolve to several addresses, and all of them are added in lookup
                // order.
                Collections.addAll(result, InetAddress.getAllByName(getHostFromHostAndPort(trimmed)));
            }
            catch (UnknownHostException e)
            {
                s_logger.warn("Cannot resolve host {}", trimmed);
            }
        }
        return result;
    }

    /** Whether the host names this machine: a loopback address or one of its interfaces' addresses. */
    public static boolean isLocalMachine(String host)
    {
        if (host == null || host.isEmpty())
        {
            return false;
        }
        try
        {
            for (InetAddress address : InetAddress.getAllByName(getHostFromHostAndPort(host)))
            {
                if (address.isLoopbackAddress() || address.isAnyLocalAddress()
                        || NetworkInterface.getByInetAddress(address) != null)
                {
                    return true;
                }
            }
            return false;
        }
        catch (UnknownHostException | SocketException e)
        {
            // An unresolvable host, or a failed interface lookup, counts as not local.
            return false;
        }
    }

    /**
     * Whether the address lies in one of the comma-separated ranges: single addresses,
     * "first-last" ranges or CIDR blocks ("10.0.0.0/8").
     */
    public static boolean isIpAddressInRange(String ipAddress, String ranges)
    {
        if (ipAddress == null || ranges == null)
        {
            return false;
        }
        try
        {
            InetAddress address = InetAddress.getByName(ipAddress.trim());
            BigInteger value = new BigInteger(1, address.getAddress());
            for (String range : ranges.split(","))
            {
                String trimmed = range.trim();
                // Ranges are tried in order, and the first match returns true.
                if (!trimmed.isEmpty() && inRange(address, value, trimmed))
                {
                    return true;
                }
            }
        }
        catch (UnknownHostException | IllegalArgumentException e)
        {
            // A bad prefix number raises NumberFormatException, which is an
            // IllegalArgumentException, so it also lands here. A malformed or unresolvable range
            // ends the check with false, even if a later range would have matched.
            s_logger.warn("Cannot check {} against the address ranges {}: {}", ipAddress, ranges, e.getMessage());
        }
        return false;
    }

    private static boolean inRange(InetAddress address, BigInteger value, String range) throws UnknownHostException
    {
        int slash = range.indexOf('/');
        if (slash >= 0)
        {
            InetAddress network = InetAddress.getByName(range.substring(0, slash).trim());
            // An IPv4 address never matches an IPv6 block, nor the reverse, because their byte
            // counts (4 and 16) differ.
            if (network.getAddress().length != address.getAddress().length)
            {
                return false;
            }
            int bits = network.getAddress().length * 8;
            int prefix = Integer.parseInt(range.substring(slash + 1).trim());
            if (prefix < 0 || prefix > bits)
            {
                throw new IllegalArgumentException("Bad prefix length in " + range);
            }
            BigInteger all = BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE);
            BigInteger hostPart = BigInteger.ONE.shiftLeft(bits - prefix).subtract(BigInteger.ONE);
            BigInteger mask = all.xor(hostPart);
            return value.and(mask).equals(new BigInteger(1, network.getAddress()).and(mask));
        }
        int dash = range.indexOf('-');
        if (dash >= 0)
        {
            InetAddress first = InetAddress.getByName(range.substring(0, dash).trim());
            InetAddress last = InetAddress.getByName(range.substring(dash + 1).trim());
            if (first.getAddress().length != address.getAddress().length)
            {
                return false;
            }
            // Both ends are inclusive, and a range written high-low matches nothing.
            return value.compareTo(new BigInteger(1, first.getAddress())) >= 0
                    && value.compareTo(new BigInteger(1, last.getAddress())) <= 0;
        }
        // A plain entry matches only the identical address, compared by its bytes. An entry that
        // is a host name is resolved first.
        return address.equals(InetAddress.getByName(range));
    }
}

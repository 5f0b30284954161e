/*
 * Answers what this machine is called and how it is reached, using JDK name resolution and
 * interface listing. getLocalMachineAddress throws when the local host cannot be resolved, while
 * the other methods log or absorb failures and return a fallback; no state is kept between calls.
 */
package com.vallalor.utils.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The names and addresses of this machine.
 */
public class NetworkAddressProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkAddressProvider.class);

    /** The host name of this machine. */
    public String getLocalMachineAddress() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            throw new IllegalStateException("Cannot find the name of this machine", e);
        }
    }

    /** The fully qualified domain name of this machine, if it has one. */
    public Optional<String> getLocalHostFQDN() {
        try {
            final String name = InetAddress.getLocalHost().getCanonicalHostName();
            // Without a name the canonical name is the address itself.
            return name.equals(InetAddress.getLocalHost().getHostAddress()) ? Optional.empty() : Optional.of(name);
        } catch (UnknownHostException e) {
            LOGGER.warn("Cannot find the domain name of this machine", e);
            return Optional.empty();
        }
    }

    /** The names and addresses of this machine: its host names and the addresses of its interfaces. */
    public Set<String> getMachineAddresses() {
        // LinkedHashSet drops duplicates, such as a host name equal to its canonical name, and
        // keeps order: names first, then interface addresses.
        final Set<String> addresses = new LinkedHashSet<>();
        try {
            final InetAddress localHost = InetAddress.getLocalHost();
            addresses.add(localHost.getHostName());
            addresses.add(localHost.getCanonicalHostName());
            addresses.add(localHost.getHostAddress());
        } catch (UnknownHostException e) {
            // Only logged, so interface addresses are still collected below.
            LOGGER.warn("Cannot find the name of this machine", e);
        }
        try {
            final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces may return null when none are found, which is treated as an
            // empty list.
            for (NetworkInterface networkInterface : interfaces == null ? Collections.<NetworkInterface>emptyList()
                    : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    addresses.add(address.getHostAddress());
                }
            }
        } catch (SocketException e) {
            LOGGER.warn("Cannot list the network interfaces of this machine", e);
        }
        return addresses;
    }

    /** Whether the host name or address names this machine. */
    public static boolean isLocalHost(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }
        // Locale.ROOT avoids locale-specific case rules, so "LOCALHOST" matches here without any
        // lookup.
        final String lower = host.toLowerCase(Locale.ROOT);
        if (lower.equals("localhost")) {
            return true;
        }
        try {
            final InetAddress address = InetAddress.getByName(host);
            return address.isLoopbackAddress() || address.isAnyLocalAddress()
                    || NetworkInterface.getByInetAddress(address) != null;
        } catch (UnknownHostException | SocketException e) {
            // Unresolvable names and interface query failures answer false instead of throwing.
            return false;
        }
    }
}

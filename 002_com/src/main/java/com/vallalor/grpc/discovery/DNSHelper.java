/*
 * Resolves a host name to all its textual IP addresses through InetAddress and the platform
 * resolver. An unresolvable name is logged and yields an empty list instead of an exception, so
 * callers can treat it as matching nothing.
 */
package com.vallalor.grpc.discovery;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves host names.
 */
public class DNSHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(DNSHelper.class);

    /** The addresses the host name resolves to; empty if it does not resolve. */
    public List<String> getHostAddresses(String hostName) {
        try {
            final List<String> addresses = new ArrayList<>();
            for (InetAddress address : InetAddress.getAllByName(hostName)) {
                addresses.add(address.getHostAddress());
            }
            return addresses;
        } catch (UnknownHostException e) {
            LOGGER.warn("Cannot resolve host {}", hostName);
            return Collections.emptyList();
        }
    }
}

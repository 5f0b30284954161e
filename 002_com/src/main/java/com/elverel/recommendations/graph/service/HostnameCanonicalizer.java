/*
 * Resolves a hostname with InetAddress and returns the canonical name the JDK reports, or the
 * input itself when the lookup fails.
 */
package com.elverel.recommendations.graph.service;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

// Canonicalizes hostnames through a DNS lookup; falls back to the given
// hostname when it cannot be resolved.
public class HostnameCanonicalizer implements IHostnameCanonicalizer {

    private static final Logger LOGGER = LoggerFactory.getLogger(HostnameCanonicalizer.class);

    @Override
    public String canonicalize(String hostname) {
        // Null or empty input is returned unchanged, skipping any DNS lookup.
        if (StringUtils.isEmpty(hostname)) {
            return hostname;
        }

        String canonicalHostname;
        try {
            // getCanonicalHostName may return the address as text when the reverse lookup is not
            // permitted.
            canonicalHostname = getInetAddressByName(hostname).getCanonicalHostName();
        } catch (UnknownHostException | SecurityException e) {
            LOGGER.debug("Unable to resolve hostname: " + hostname, e);
            canonicalHostname = hostname;
        }
        return canonicalHostname;
    }

    /**
     * Package-private, so code in this package can override the lookup.
     */
    InetAddress getInetAddressByName(String hostname) throws UnknownHostException {
        return InetAddress.getByName(hostname);
    }
}

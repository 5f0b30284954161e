package com.elverel.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The client address of a request from a gateway: a forwarded-for header that names no address leaves the request's own.
 */
class AbstractRemoteIPTest {

    @Test
    void aForwardedForHeaderOfCommasAloneLeavesTheRequestsOwnAddress() throws Exception {
        AbstractRemoteIP remoteIp = new AbstractRemoteIP(null);
        remoteIp.m_trustedGatewaysSet.set(Set.of(InetAddress.getByName("10.0.0.1")));

        assertEquals("169.254.0.1", remoteIp.getRemoteIpTrustingLinkLocal("169.254.0.1", " , "));
        assertEquals("10.0.0.1", remoteIp.getRemoteIp("10.0.0.1", " , "));
    }
}

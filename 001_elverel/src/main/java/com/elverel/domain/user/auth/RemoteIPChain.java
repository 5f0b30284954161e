package com.elverel.domain.user.auth;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * The IP address information for a particular auth request.  This consists of both the client IP,
 * as well as the IPs of any proxies or load balancers involved in the request.
 */
public class RemoteIPChain {
    private String m_clientIP;
    private List<String> m_proxyIPs;
    private String m_serverUrl;

    /**
     * @param serverUrl the URL of this server as the client reached it
     */
    public RemoteIPChain(String clientIP, List<String> proxyIPs, String serverUrl) {
        this(clientIP, proxyIPs);
        m_serverUrl = serverUrl;
    }

    public RemoteIPChain(String clientIP, List<String> proxyIPs) {
        m_clientIP = clientIP;
        m_proxyIPs = new ArrayList<String>();
        // A null proxy list is treated as empty, so hasProxies() returns false.
        if (proxyIPs != null) {
            // Order and duplicates among proxies are kept; only copies of the client IP are
            // dropped. A null entry throws NullPointerException at the equals call.
            for (String proxy : proxyIPs) {
                // Skip entries that repeat the client IP
                //
                if (!proxy.equals(m_clientIP)) {
                    m_proxyIPs.add(proxy);
                }
            }
        }
    }

    /** Get the IP of the client */
    public String getClientIP() {
        return m_clientIP;
    }

    /** Get the list of IPs for proxies (no sorting is assumed) */
    public List<String> getProxyIPs() {
        // Return a copy so callers cannot modify the internal list
        return Lists.newArrayList(m_proxyIPs);
    }

    /** Get the URL of this server as the client reached it; null when not known */
    public String getServerUrl() {
        return m_serverUrl;
    }

    public boolean hasProxies() {
        return !m_proxyIPs.isEmpty();
    }

    @Override
    public String toString() {
        // Build a comma-separated list of IPs with client IP first
        //
        List<String> ipChain = new ArrayList<String>();
        ipChain.add(m_clientIP);
        ipChain.addAll(m_proxyIPs);
        return Joiner.on(", ").join(ipChain);
    }
}

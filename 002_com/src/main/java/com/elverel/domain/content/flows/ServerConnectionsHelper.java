/*
 * Rewrites a URL so that it targets a gateway instance when the URL's host is this cluster's
 * public gateway or the local machine. remapToGateway asks service discovery for "gateway"
 * instances and resolves both the URL host and the configured gateway.public.host through the
 * HostResolver. It then uses the configured HTTP API host on port 80, or else a randomly chosen
 * discovered gateway and its port. When the chosen host is the local machine, getHostname swaps in
 * the local address, suffixed with pod.domain_backend when that is set. The resolver and address
 * provider are fields so that the four-argument constructor can replace them.
 */
package com.elverel.domain.content.flows;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.utils.net.IpAddressUtils;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("VizPortalFlowService_ServerConnectionsHelper")
public class ServerConnectionsHelper {
    private final IAppConfig m_app;
    private final ServiceDiscoveryClient m_discoveryClient;
    private NetworkAddressProvider m_networkAddressProvider;
    /**
     * The null initializer is always overwritten, because both constructors assign a resolver.
     */
    private HostResolver m_hostResolver = null;
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    @Autowired
    public ServerConnectionsHelper(IAppConfig app,
                                   ServiceDiscoveryClient discoveryClient) {
        m_app =  app;
        m_discoveryClient = discoveryClient;

        m_hostResolver = new HostResolver();
        m_networkAddressProvider = new NetworkAddressProvider();
    }

    /**
     * Runs the autowired constructor first, then replaces the default resolver and address
     * provider that it created.
     */
    public ServerConnectionsHelper(IAppConfig app,
                                   ServiceDiscoveryClient discoveryClient,
                                   HostResolver hostResolver,
                                   NetworkAddressProvider networkAddressProvider) {
        this(app, discoveryClient);
        m_hostResolver = hostResolver;
        m_networkAddressProvider = networkAddressProvider;
    }

    /**
     * Prefers the PRIMARY port and falls back to the port named "staticPrimary" only when PRIMARY
     * is null.
     */
    private String getPortString(ServiceInstanceInfo serviceInstance) {
        Integer primary = serviceInstance.getPort(StandardPort.PRIMARY);
        if (primary != null) {
            return primary.toString();
        }
        return serviceInstance.getPort("staticPrimary").toString();
    }

    /**
     * Wraps the static InetAddress.getByName in an instance method so that name resolution can be
     * replaced through the four-argument constructor.
     */
    class HostResolver {
        InetAddress getByName(String host) throws UnknownHostException {
            return InetAddress.getByName(host);
        }
    }

    private HostResolver getHostResolver() {
        return m_hostResolver;
    }

    /**
     * Remaps when the URL's host resolves to the same address as gateway.public.host and at least
     * one gateway is discovered, or when the host is this machine and a gateway or HTTP API host
     * is available. Otherwise the URL is returned
     * unchanged. A remapped URL is always http with an empty file part, so the original path and
     * query are dropped.
     */
    public URL remapToGateway(URL startingUrl) throws MalformedURLException {
        List <ServiceInstanceInfo> gateways = m_discoveryClient.findInstances("gateway");

        String publicHost = m_app.getString("gateway.public.host");

        InetAddress startingUrlHostAddress = null;
        InetAddress publicHostAddress = null;

        // A failed lookup is logged at info and leaves the address null, which makes the
        // address-equality test false; a local-machine host can still cause a remap.
        try {
            startingUrlHostAddress = getHostResolver().getByName(startingUrl.getHost());
        } catch (UnknownHostException e) {
            m_logger.info("Unable to resolve target URL for gateway remap: " + startingUrl.toString(), e);
        }
        try {
            publicHostAddress = getHostResolver().getByName(publicHost);
        } catch (UnknownHostException e) {
            m_logger.info("Unable to resolve target URL for server public gateway: " + publicHost, e);
        }

        // This mismatch is only logged and has no effect on the result.
        if ((startingUrlHostAddress != null) &&
            (publicHostAddress != null)  &&
            !startingUrlHostAddress.equals(publicHostAddress)) {
            m_logger.info("In remapToGateway the given URL (" + startingUrl + ") doesn't map to this clusters public gateway(" + publicHost + ")");
        }
        // InetAddress.equals(null) is false, so an unresolvable public host disables the first
        // branch. For example, if the URL host and gateway.public.host both resolve to the same
        // address and one gateway is discovered, the URL is remapped.
        if ((startingUrlHostAddress != null &&
                startingUrlHostAddress.equals(publicHostAddress) &&
                gateways.size() > 0) ||
                IpAddressUtils.isLocalMachine(startingUrl.getHost()))
        {
            String protocol = "http";
            String gatewayHostname = "";
            String gatewayPortStr = "";

            // A configured HTTP API host takes precedence over discovered gateways, and its port
            // is always 80.
            String httpApiHost = m_app.getString("vizportal.http_api.host");
            if (httpApiHost != null && !httpApiHost.isEmpty()) {
                gatewayHostname = httpApiHost;
                gatewayPortStr = "80";
            }
            else {
                // This branch can be reached with no gateways only through the local-machine test,
                // because the address branch requires at least one gateway; the input URL is then
                // returned as is.
                if (gateways.isEmpty()) {
                    return startingUrl;
                }
                // Chooses a uniform index from 0 to size-1; with three gateways, that is index 0,
                // 1 or 2 on each call.
                ServiceInstanceInfo gatewayToUse = gateways.get(new Random().nextInt(gateways.size()));
                gatewayHostname = gatewayToUse.getHost();
                gatewayPortStr = getPortString(gatewayToUse);
            }

            m_logger.debug("Gateway to use hostname: {}", gatewayHostname);

            // A gateway on the local machine is replaced by a hostname reachable from elsewhere,
            // instead of a local name.
            String hostname = IpAddressUtils.isLocalMachine(gatewayHostname) ? getHostname() : gatewayHostname;
            // Throws NumberFormatException if the chosen port string is not numeric.
            int port = Integer.parseInt(gatewayPortStr);
            String file = "";
            return new URL(protocol, hostname, port, file);
        }

        return startingUrl;
    }

    /**
     * Lowercases the local address, and if pod.domain_backend is set, appends it after a dot:
     * local address "Host1" with domain "pod.internal" gives "host1.pod.internal". Any exception
     * while reading the config is swallowed and treated as no domain, so the bare address is
     * returned.
     */
    private String getHostname() {
        String localAddress = m_networkAddressProvider.getLocalMachineAddress().toLowerCase();

        m_logger.debug("Checking pod.domain_backend for output DS publish url, local machine addr [{}]", localAddress);

        String backendDomain = null;
        try {
            backendDomain = m_app.getString("pod.domain_backend");
        } catch(Exception e) {
        }

        if (Strings.isNullOrEmpty(backendDomain)) {
            m_logger.debug("No pod.domain_backend, setting hostname for output node URL to be: {}", localAddress);
            return localAddress;
        }
        
        String hostname = String.format("%s.%s", localAddress, backendDomain);
        m_logger.debug("Setting hostname for output node URL to be: {}", hostname);
        return hostname;
    }
}

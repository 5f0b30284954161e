/*
 * Decides whether a server named for a published datasource should be refused, based on two config
 * settings: a server regex and a set of IP address ranges. When no ranges are set, only the regex
 * applies and the server must match it in full. When ranges are set, a name that is not already an
 * IP address is narrowed by the regex, resolved through DNS and checked against the ranges. A true
 * result means the server is unconnectable.
 */
package com.elverel.domain.content;

import com.google.common.net.InetAddresses;
import com.vallalor.core.config.IAppConfig;
import com.elverel.utils.net.IpAddressUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServerReachabilityService implements IServerReachabilityService {

    private Logger m_logger = LoggerFactory.getLogger(ServerReachabilityService.class);
    private final IAppConfig m_app;

    @Autowired
    public ServerReachabilityService(IAppConfig app) {
        m_app = app;
    }

    @Override
    public boolean isServerUnconnectable(String server) {
        String serverRegEx = m_app.getString("wgserver.publish.datasource.server_regex");
        String ipAddressRanges = m_app.getString("wgserver.publish.datasource.ip_address_ranges");

        if (StringUtils.isBlank(ipAddressRanges)) {
            // Only the regex check applies if the IP address range setting is blank.
            if (StringUtils.isNotBlank(serverRegEx)) {
                // matches() needs the whole string to match; with a blank regex no check runs and
                // every server is accepted.
                Matcher serverMatcher = Pattern.compile(serverRegEx).matcher(server);
                if (!serverMatcher.matches()) {
                    m_logger.debug(server + " is not matched by the regular expression '" + serverRegEx + "'.");
                    return true;
                }
            }
            return false;
        } else {
            String ipAddress = server;
            // Literal IP addresses skip both the regex and DNS and go straight to the range check.
            if (!InetAddresses.isInetAddress(server)) {
                m_logger.debug(server + " is not an IP address, so we'll try to resolve it to an IP address.");

                String domain = server;
                if (StringUtils.isNotBlank(serverRegEx)) {
                    Matcher serverMatcher = Pattern.compile(serverRegEx).matcher(server);
                    // find() takes the first matching substring as the host to resolve, so for
                    // "db.local:5432" a regex matching only the host part yields "db.local".
                    if (!serverMatcher.find()) {
                        m_logger.warn("Failed to find a valid domain from " + server + " with '" +serverRegEx + "' regular expression.");
                        return true;
                    }
                    domain = serverMatcher.group();
                }

                try {
                    ipAddress = InetAddress.getByName(domain).getHostAddress();
                } catch (UnknownHostException e) {
                    m_logger.debug("Failed to get the IP address of " + domain + " from " + server + ".", e);
                    // A name that cannot be resolved is treated as unconnectable instead of being
                    // passed on.
                    return true;
                }
            }
            // The result is inverted: an address inside the configured ranges is connectable, and
            // any other address is refused.
            return !IpAddressUtils.isIpAddressInRange(ipAddress, ipAddressRanges);
        }
    }
}

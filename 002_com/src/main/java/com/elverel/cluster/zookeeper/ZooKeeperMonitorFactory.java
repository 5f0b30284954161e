/*
 * Builds one ZooKeeperMonitor per host:port entry in the coordinationservice.hosts configuration
 * value and exposes the list as the zkMonitors bean. All monitors share one client certificate set
 * created from the app config and one localized service name. Malformed entries are logged and
 * skipped, so the list can be shorter than the number of comma-separated entries. The
 * QuorumTrackingSink constructor that takes a collection sizes its quorum from that list's size.
 * Creating a monitor for a single discovered instance is not supported and always throws.
 */
package com.elverel.cluster.zookeeper;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.cluster.notification.IMonitorFactory;
import com.elverel.cluster.notification.IPollableService;
import com.elverel.cluster.util.ILocStrings;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.tabadmin.agent.zookeeper.auth.ZooKeeperClientCertificates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Creates the necessary ZooKeeper monitors to track the ZooKeeper services
 * and produce the Quorum warning from
 * {@link com.elverel.cluster.zookeeper.QuorumTrackingSink}
 */
@Configuration
public class ZooKeeperMonitorFactory implements IMonitorFactory {

    /** The Logger for this class */
    private static Logger s_logger = LoggerFactory.getLogger(ZooKeeperMonitorFactory.class);
    /**
     * Field-injected; supplies the connection string and the material for the client certificates.
     */
    @Autowired
    private IAppConfig m_app;
    @Autowired
    private ILocStrings m_strings;

    /* (non-Javadoc)
     * @see com.elverel.cluster.notification.IMonitorFactory#getMonitors()
     */
    @Override
    @Bean(name = "zkMonitors")
    public Collection<IPollableService> getMonitors() {
        s_logger.debug("Creating ZooKeeper process monitors");
        final ZooKeeperClientCertificates zkCerts = ZooKeeperClientCertificates.create(m_app);
        String zkService = m_strings.getString("service.zookeeper");
        String zkConnString = m_app.getString("coordinationservice.hosts");

        /*
           Split up the ZK connection string, which looks like:

           host1:port1,host2:port2,host3:port3,..

           but may also include a chroot path on the ZK cluster:

           host1:port1,host2:port2,host3:port3,../path

           We are only interested in the host:port pairs.
         */
        String[] hostPortPairs = zkConnString.split(",");
        List<IPollableService> services = new ArrayList<IPollableService>(hostPortPairs.length);

        // Example: a:2181,b:2182/app gives a:2181 and b:2182/app; the second loses /app below,
        // leaving host b and port 2182.
        for (String pair : hostPortPairs) {

            // Remove any chroot path.
            pair = pair.replaceAll("/.*", "");
            // An entry with no colon, or with more than one such as an IPv6 literal, splits into
            // something other than two parts and is rejected. An empty configuration value becomes
            // a single empty entry and produces an empty list.
            String[] components = pair.split(":");
            if (components.length == 2) {
                String host = components[0];
                try {
                    int port = Integer.parseInt(components[1]);
                    // Port 0 is accepted; only values outside 0 to 65535 are rejected.
                    if (port >= 0 && port <= 65535) {
                        services.add(new ZooKeeperMonitor(host, port, zkService, zkCerts));
                    } else {
                        s_logger.warn(String.format(
                                "Connection string element %s specifies a " +
                                "port %d outside the valid range", pair, port));
                    }
                } catch (NumberFormatException ex) {
                    s_logger.warn(String.format("Connection string element %s does not have a valid port", pair));
                }
            } else {
                s_logger.warn("Unknown connection string element " + pair);
            }
        }
        s_logger.debug(String.format("Created %d ZooKeeper monitors", services.size()));
        return services;
    }

    @Override
    public IPollableService createMonitor(ServiceInstanceInfo instance) {
        // Always throws; monitors come only from getMonitors.
        throw new TableauRuntimeException("not implemented", new ServerStatusInfo(
                new TableauErrorCode(-1408590851),
                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }

}

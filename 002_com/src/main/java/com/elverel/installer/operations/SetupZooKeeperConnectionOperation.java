/*
 * Prepares, without opening it, the ZooKeeper connection the installer uses later. perform only
 * installs a memoized supplier on InstallerMain. The first get reads appzookeeper's workgroup.yml,
 * checks that the hosts and authentication-method keys are set, and builds a ZooKeeperConnection
 * from that configuration; later gets return that same object.
 */
package com.elverel.installer.operations;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Suppliers;
import com.elverel.installer.InstallerMain;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnectionInfoProvider;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IConfigurationSettingsAdapter;
import com.elverel.tabadmin.util.CryptoWorkgroupFile;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetupZooKeeperConnectionOperation extends Operation<Void>
{
    private static final Logger LOGGER = LoggerFactory.getLogger(SetupZooKeeperConnectionOperation.class);

    private final Map<String, ServiceEnvironment> m_services;
    /**
     * Receives the connection supplier in perform.
     */
    private final InstallerMain m_installer;

    public SetupZooKeeperConnectionOperation(final InstallerConfiguration config,
            final Map<String, ServiceEnvironment> services,
            final InstallerMain installer)
    {
        super(config);
        m_services = Preconditions.checkNotNull(services, "services must not be null");
        m_installer = Preconditions.checkNotNull(installer, "installer must not be null");
    }

    @Override
    public void perform()
    {
        // Guava's memoize keeps the first successful result of getZooKeeperConnnection; if that
        // call throws, nothing is cached and the next get tries again, so configuration errors
        // appear at first use rather than here.
        m_installer.setConnectionSupplier(Suppliers.memoize(this::getZooKeeperConnnection));
        LOGGER.debug("Set up the information required for the ZooKeeper connection");
    }

    /**
     * This method will load the coordinationservice.hosts property from ZooKeeper's service environment's workgroup.yml
     * file. From that it will create a {@link ZooKeeperConnection} and return that object.
     */
    private ZooKeeperConnection getZooKeeperConnnection()
    {
        ServiceEnvironment serviceEnvironment = m_services.get("appzookeeper");
        Path configFile = serviceEnvironment.getConfigDir().resolve("workgroup.yml");

        IConfigurationSettings config;
        try
        {
            // Loaded through CryptoWorkgroupFile; a read failure is rethrown as a RuntimeException
            // wrapping the IOException.
            config = CryptoWorkgroupFile.load(configFile);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }

        String zkConnectionString = config.getString("coordinationservice.hosts");
        String zkConnectionAuthMethod = config.getString("zookeeper.tsm.authentication.method");
        // Both keys must be non-null and non-empty, so a set hosts value paired with an empty
        // authentication method still throws.
        if (Strings.isNullOrEmpty(zkConnectionString) || Strings.isNullOrEmpty(zkConnectionAuthMethod))
        {
            throw new RuntimeException("coordinationservice.hosts and zookeeper.tsm.authentication.method"
                    + " must be set prior to initiating the connection to Zookeeper.");
        }

        IConfigurationSettingsAdapter configAdapter = new IConfigurationSettingsAdapter(config);
        // The adapter presents the loaded settings as the configuration type the info provider
        // takes.
        return new ZooKeeperConnection(new ZooKeeperConnectionInfoProvider(configAdapter).getConnectionInfo());
    }
}

package com.elverel.tabadmin.repository;

import com.elverel.cluster.zk.IMasterNodeRetriever;
import com.elverel.cluster.zk.IMasterNodeValue;
import com.elverel.cluster.zk.postgres.MasterNodeValue;
import com.elverel.cluster.zk.utils.ZKConnectionBuilder;
import com.elverel.service.repository.RepositoryConstants;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IAppConfigurationAdapter;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.util.Map;

import org.apache.curator.framework.CuratorFramework;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the lookups of which repository (PostgreSQL) node is the active one.
 */
public class ActiveRepositoryFactory {
    private static final Logger s_logger = LoggerFactory.getLogger(ActiveRepositoryFactory.class);

    /**
     * A lookup that asks the coordination service, on each call, which node it records as the
     * active repository, and falls back to pgsql.host and pgsql.port of the given configuration
     * when it records none.
     */
    public IMasterNodeRetriever getDynamicPgsqlInfo() {
        return ActiveRepositoryFactory::getPgsqlMasterWithConfigFallback;
    }

    private static IMasterNodeValue getPgsqlMasterWithConfigFallback(Map<String, Object> config) throws Exception {
        IConfigurationSettings settings = ConfigurationSettingsImpl.newConfigurationSettings(config);
        MasterNodeValue master = null;
        if (settings.get("coordinationservice.hosts") != null) {
            try (CuratorFramework client = new ZKConnectionBuilder(new IAppConfigurationAdapter(settings)).openConnection()) {
                master = MasterNodeValue.getMasterNodeValue(client);
            }
        }
        if (master != null) {
            return master;
        }
        s_logger.debug("No active repository recorded; using the configured repository host.");
        return MasterNodeValue.create(settings.getString(RepositoryConstants.PGSQL_HOST),
            settings.getInteger(RepositoryConstants.PGSQL_PORT));
    }
}

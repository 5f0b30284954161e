package com.elverel.service;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;
import java.util.Set;

/**
 * The services a cluster's topology knows by name, and how the topology configuration records
 * each of them per node: a process count ({@link ConfigType#PROCS}, key
 * {@code worker<n>.<configKey>.procs}), an on/off flag ({@link ConfigType#ENABLED}, key
 * {@code worker<n>.<configKey>.enabled}) or the one host that runs it ({@link ConfigType#HOST},
 * key {@code <configKey>0.host}).
 */
public enum ServiceConfiguration {
    TABADMINAGENT("tabadminagent", ConfigType.ENABLED),
    TABADMINCONTROLLER("tabadmincontroller", ConfigType.PROCS, true),
    ZOOKEEPER("appzookeeper", "zookeeper", ConfigType.PROCS, false),
    CLIENTFILESERVICE("clientfileservice", ConfigType.ENABLED),
    LICENSESERVICE("licenseservice", ConfigType.PROCS),
    ACTIVEMQ("activemqserver", ConfigType.PROCS),
    APIGATEWAY("apigateway", ConfigType.PROCS),
    GATEWAY("gateway", ConfigType.ENABLED),
    CLUSTERCONTROLLER("clustercontroller", ConfigType.ENABLED),
    PGSQL("pgsql", ConfigType.HOST),
    FILESTORE("filestore", ConfigType.ENABLED),
    CACHESERVER("cacheserver", ConfigType.PROCS),
    SEARCHSERVER("searchserver", ConfigType.PROCS),
    INDEXANDSEARCHSERVER("indexandsearchserver", ConfigType.PROCS),
    ELASTICSERVER("elasticserver", ConfigType.PROCS),
    VIZPORTAL("vizportal", ConfigType.PROCS),
    VIZQLSERVER("vizqlserver", ConfigType.PROCS),
    DATASERVER("dataserver", ConfigType.PROCS),
    BACKGROUNDER("backgrounder", ConfigType.PROCS),
    DATABASEMAINTENANCE("databasemaintenance", ConfigType.PROCS),
    BACKUPRESTORE("backuprestore", ConfigType.PROCS),
    SITEIMPORTEXPORT("siteimportexport", ConfigType.PROCS),
    SAMLSERVICE("samlservice", ConfigType.PROCS),
    TDSSERVICE("tdsservice", ConfigType.PROCS),
    TDSNATIVESERVICE("tdsnativeservice", ConfigType.PROCS),
    NLP("nlp", ConfigType.PROCS),
    INTERACTIVE("interactive", ConfigType.PROCS),
    NONINTERACTIVE("noninteractive", ConfigType.PROCS),
    METRICS("metrics", ConfigType.PROCS),
    RELATIONSHIPSERVICE("relationshipservice", ConfigType.PROCS),
    RELATIONSHIPINGESTOR("relationshipingestor", ConfigType.PROCS),
    LENSPROVIDER("lensprovider", ConfigType.PROCS),
    FLOWPROVIDER("flowprovider", ConfigType.PROCS),
    FLOWEDITOR("floweditor", ConfigType.PROCS),
    CONTENTPROVIDER("contentprovider", ConfigType.PROCS),
    EXTCONTENTPROVIDER("extcontentprovider", ConfigType.PROCS),
    CONTENTEXPLORATION("contentexploration", ConfigType.PROCS),
    COLLECTIONS("collections", ConfigType.PROCS),
    ALLEGRO("allegro", ConfigType.PROCS);

    /** How the topology configuration records a service on a node. */
    public enum ConfigType {
        PROCS,
        ENABLED,
        HOST
    }

    /** The control plane's own services, which run before and apart from the topology's. */
    public static final Set<String> CORE_SERVICES = ImmutableSet.of(
            TABADMINAGENT.getServiceName(),
            TABADMINCONTROLLER.getServiceName(),
            ZOOKEEPER.getServiceName(),
            CLIENTFILESERVICE.getServiceName(),
            LICENSESERVICE.getServiceName());

    private final String m_serviceName;
    private final String m_configKey;
    private final ConfigType m_configType;
    private final boolean m_singleton;

    ServiceConfiguration(String serviceName, ConfigType configType) {
        this(serviceName, serviceName, configType, false);
    }

    ServiceConfiguration(String serviceName, ConfigType configType, boolean singleton) {
        this(serviceName, serviceName, configType, singleton);
    }

    ServiceConfiguration(String serviceName, String configKey, ConfigType configType, boolean singleton) {
        m_serviceName = serviceName;
        m_configKey = configKey;
        m_configType = configType;
        m_singleton = singleton;
    }

    /** The service's base name. */
    public String getServiceName() {
        return m_serviceName;
    }

    /** The name the configuration and the service registry know the service by. */
    public String getConfigKey() {
        return m_configKey;
    }

    public ConfigType getConfigType() {
        return m_configType;
    }

    /** The topology key of the service, without the {@code worker<n>.} prefix of per-node keys. */
    public String getConfigName() {
        switch (m_configType) {
            case ENABLED:
                return m_configKey + ".enabled";
            case HOST:
                return m_configKey + "0.host";
            case PROCS:
            default:
                return m_configKey + ".procs";
        }
    }

    /** Whether the cluster runs at most one instance of the service. */
    public boolean isSingleton() {
        return m_singleton;
    }

    public static Optional<ServiceConfiguration> getServiceConfigurationForServiceName(String serviceName) {
        for (ServiceConfiguration configuration : values()) {
            if (configuration.m_serviceName.equals(serviceName)) {
                return Optional.of(configuration);
            }
        }
        return Optional.empty();
    }
}

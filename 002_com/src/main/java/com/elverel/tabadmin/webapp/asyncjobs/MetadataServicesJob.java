/*
 * Shared base for the metadata service jobs, holding the injected services and the helpers the
 * concrete jobs chain together as steps. A service counts as present when the status watcher
 * reports a running instance with a matching base name on any host. Enabling and disabling change
 * the topology through a base-name filter that ignores the host, then wait on the status watcher
 * with that same filter. Recreating the metadata database starts the DB maintenance service
 * through a per-call PgsqlInteractions and calls the master maintenance client.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;
import com.elverel.tabadmin.webapp.impl.ServicePortsService;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.postgres.PostgresTopologyHelper;
import com.elverel.tabadmin.webapp.repository.DatabaseMaintenanceClientProxy;
import com.elverel.tabadmin.webapp.repository.DbMaintenanceConnectionInfo;
import com.elverel.tabadmin.webapp.repository.PgsqlInteractions;
import com.elverel.tabadmin.webapp.topology.TopologyService;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.time.Duration;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class MetadataServicesJob extends JobType
{
    /**
     * Base names of the services that must each have at least one running instance before a job
     * may go on.
     */
    static final Set<String> REQUIRED_SERVICES = ImmutableSet.of(ServiceConfiguration.PGSQL.getServiceName(), ServiceConfiguration.VIZPORTAL.getServiceName());

    /**
     * Base names of the eight services that are stopped and started together around the database
     * recreation.
     */
    static final Set<String> METADATA_SERVICES_CONTAINERS = ImmutableSet.of(
            ServiceConfiguration.NONINTERACTIVE.getServiceName(),
            ServiceConfiguration.CONTENTPROVIDER.getServiceName(),
            ServiceConfiguration.EXTCONTENTPROVIDER.getServiceName(),
            ServiceConfiguration.FLOWPROVIDER.getServiceName(),
            ServiceConfiguration.LENSPROVIDER.getServiceName(),
            ServiceConfiguration.INTERACTIVE.getServiceName(),
            ServiceConfiguration.RELATIONSHIPINGESTOR.getServiceName(),
            ServiceConfiguration.RELATIONSHIPSERVICE.getServiceName());

    private static final Duration DEFAULT_TIMEOUT = Duration.ofMinutes(10L);
    private static final Logger LOGGER = LoggerFactory.getLogger(MetadataServicesJob.class);

    protected final NodeInfoService m_nodeInfoService;
    protected final ObjectMapper m_objectMapper;
    protected final PostgresTopologyHelper m_postgresTopologyHelper;
    /**
     * Package-private rather than protected. The concrete jobs in this package build their global
     * settings gRPC clients from it.
     */
    final ProxyClientFactory m_proxyClientFactory;
    protected final ServerNodeStore m_serverNodeStore;
    protected final ServicePortsService m_servicePortsService;
    protected final ServiceStatusWatcher m_statusWatcher;
    protected final TimeoutService m_timeoutService;
    protected final TopologyService m_topologyService;
    protected final TopologyStore m_topologyStore;

    @Autowired
    public MetadataServicesJob(JobStepRunner jobStepRunner,
            NodeInfoService nodeInfoService,
            ObjectMapper objectMapper,
            PostgresTopologyHelper postgresTopologyHelper,
            ProxyClientFactory proxyClientFactory,
            ServerNodeStore serverNodeStore,
            ServicePortsService servicePortsService,
            ServiceStatusWatcher statusWatcher,
            TimeoutService timeoutService,
            TopologyService topologyService,
            TopologyStore topologyStore)
    {
        super(jobStepRunner);
        m_nodeInfoService = nodeInfoService;
        m_objectMapper = objectMapper;
        m_postgresTopologyHelper = postgresTopologyHelper;
        m_proxyClientFactory = proxyClientFactory;
        m_serverNodeStore = serverNodeStore;
        m_servicePortsService = servicePortsService;
        m_statusWatcher = statusWatcher;
        m_timeoutService = timeoutService;
        m_topologyService = topologyService;
        m_topologyStore = topologyStore;
    }

    /**
     * Ignores the serialized arguments and always returns ten minutes.
     */
    public Duration getDefaultTimeout(String serializedJobArgs)
    {
        return DEFAULT_TIMEOUT;
    }

    Set<String> getRunningServices(Set<String> servicesToFind)
    {
        return servicesToFind.stream().filter(this::isServiceRunning).collect(Collectors.toSet());
    }

    private boolean isServiceRunning(String serviceName)
    {
        // A null name counts as not running. The watcher is asked with a filter on the base name
        // only, so instances on any host count. The sizes of the returned per-key collections are
        // summed, and a single instance anywhere is enough.
        return serviceName != null
                && m_statusWatcher.getServicesRunning((host, serviceIdentity) -> serviceName.equals(serviceIdentity.getBaseName())).values()
                .stream()
                .mapToLong(i -> i.size())
                .sum() > 0;
    }

    Set<String> getMissingRequiredServices(Set<String> requiredServices)
    {
        Set<String> runningServices = getRunningServices(requiredServices);
        // Sets.difference returns a view of the names in requiredServices that were not found
        // running. For example, if both required services are asked for and only the PGSQL name is
        // running, the result holds only the VIZPORTAL name.
        return Sets.difference(requiredServices, runningServices);
    }

    void ensureRequiredServicesAreRunning()
    {
        LOGGER.info("Ensure following services are running: {}", REQUIRED_SERVICES);
        Set<String> missingServices = getMissingRequiredServices(REQUIRED_SERVICES);
        // Throws at once rather than waiting, so a job run while a required service is down fails
        // at its first step. The message lists the missing names joined by commas.
        if (!missingServices.isEmpty())
        {
            throw new IllegalStateException(String.format(
                    "Required services {%s} not found running. Ensure server has started successfully before running this job.",
                    String.join(", ", missingServices)));
        }
    }

    void disableMetadataRelatedServiceContainers() throws Exception
    {
        LOGGER.info("Disabling following metadata store api related services: {}", METADATA_SERVICES_CONTAINERS);
        disableServices(METADATA_SERVICES_CONTAINERS);
    }

    void disableServices(Set<String> servicesToDisable) throws Exception
    {
        // An empty set returns early, before any topology change or wait.
        if (servicesToDisable.isEmpty())
        {
            LOGGER.info("Call to disable services with no services to disable.");
            return;
        }

        LOGGER.info("Stopping services: {}", servicesToDisable);
        BiPredicate<String, ServiceIdentity> serviceFilter = (host, serviceIdentity) -> servicesToDisable.contains(serviceIdentity.getBaseName());
        m_topologyService.disableServiceInstances(serviceFilter);
        // After the topology change, waits on the status watcher for the instances matched by the
        // same filter before the step returns.
        m_statusWatcher.getBuilder().withServiceFilter(serviceFilter).waitForServices();
    }

    private PgsqlInteractions getPgsqlInteractions(AsyncJobType jobInfo)
    {
        // A new instance is built on each call, bound to this job record and the shared step
        // runner. recreateMetadataDB closes it through try-with-resources.
        return new PgsqlInteractions(jobInfo,
                m_stepRunner,
                m_postgresTopologyHelper,
                m_topologyStore,
                m_serverNodeStore,
                m_servicePortsService,
                m_nodeInfoService,
                m_topologyService,
                m_statusWatcher,
                m_timeoutService);
    }

    void enableMetadataRelatedServiceContainers() throws Exception
    {
        LOGGER.info("Enabling following metadata store api related services: {}", METADATA_SERVICES_CONTAINERS);
        enableServices(METADATA_SERVICES_CONTAINERS);
    }

    void enableServices(Set<String> servicesToEnable) throws Exception
    {
        if (servicesToEnable.isEmpty())
        {
            LOGGER.info("Call to enable services with no services to enable.");
            return;
        }

        LOGGER.info("Starting services: {}", servicesToEnable);
        BiPredicate<String, ServiceIdentity> serviceFilter = (host, serviceIdentity) -> servicesToEnable.contains(serviceIdentity.getBaseName());
        // Mirrors disableServices: enable the matching instances in the topology, then wait on the
        // status watcher with the same base-name filter.
        m_topologyService.enableServiceInstances(serviceFilter);
        m_statusWatcher.getBuilder().withServiceFilter(serviceFilter).waitForServices();
    }

    void recreateMetadataDB(AsyncJobType jobInfo) throws Exception
    {
        LOGGER.info("Re-creating metadata data store.");

        try (PgsqlInteractions pgsqlInteractions = getPgsqlInteractions(jobInfo))
        {
            LOGGER.debug("Starting DB maintenance service.");
            // The maintenance service is started before a client connection is requested from it.
            pgsqlInteractions.startDbMaintenanceService();

            LOGGER.debug("Opening connection to DB maintenance service.");
            // This connection is closed before the PgsqlInteractions that opened it, because the
            // inner try block ends first.
            try (DbMaintenanceConnectionInfo connectionInfo = pgsqlInteractions.getMasterDbMaintenanceServiceClient())
            {
                DatabaseMaintenanceClientProxy client = connectionInfo.getClient();
                String pgsqlServiceIdentity = connectionInfo.getPgsqlIdentity();

                LOGGER.debug("Re-creating relationship database");
                // Recreates the relationship database through the master's maintenance client,
                // naming the PostgreSQL service identity taken from the same connection.
                client.recreateRelationshipDatabase(pgsqlServiceIdentity);
            }
        }
    }
}

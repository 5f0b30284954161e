/*
 * Gives a hyper status publisher its settings: whether to publish health, which Redis endpoint and
 * channel to use, the Redis password and the hostname to report. The deployment counts as on-prem
 * unless saas.enabled or public.enabled is set. On-prem, Redis is found through service discovery
 * and the node's configured host is reported; otherwise Redis comes from the cacheserver.hosts
 * property and the local FQDN is reported. Publishing needs one of two hyper_standalone feature
 * flags and then, on-prem, filestore or NATS enabled, or elsewhere the node role hyper_standalone.
 */
package com.elverel.tabadmin.agent.status;

import com.google.common.base.Preconditions;
import com.google.common.net.HostAndPort;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.tabadmin.agent.state.ServiceStateFileSink;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.status.IHyperStatusPublishHelper;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A helper class with util functions to fetch hyper connection details
 * and verify eligibility to publish hyper status.
 */
@Component
public class HyperStatusPublishHelper implements IHyperStatusPublishHelper
{
    private final static String HYPER_SERVICE_CHANNEL = "hyper_service_busy_info";
    private static Logger s_logger = LoggerFactory.getLogger(HyperStatusPublishHelper.class);

    private final static String HYPER_STANDALONE_ROLE = "hyper_standalone";
    private final IConfiguration m_config;
    private final ServiceDiscoveryClient m_discoveryClient; 
    private final ServiceStateFileSink m_state;
    private final NetworkAddressProvider m_networkAddressProvider;

    @Autowired
    public HyperStatusPublishHelper(IConfiguration config, ServiceDiscoveryClient discoveryClient, ServiceStateFileSink state)
    {
        m_config = config;
        m_discoveryClient = discoveryClient;
        m_state = state;
        m_networkAddressProvider = new NetworkAddressProvider();

    }

    public HostAndPort getRedisEndpoint()
    {
        HostAndPort endpoint;
        if(isOnPrem())
            endpoint=  getRedisInOnPrem();
        else
            endpoint = getRedisInOnlinePublic();

        // A missing endpoint is allowed only when publishing is off; otherwise checkState throws
        // IllegalStateException. For example, cacheserver.hosts = "redis-a" parses with no port,
        // so hasPort is false and the call fails when shouldPublishHealth is true.
        if(endpoint == null || endpoint.getHost() == null || !endpoint.hasPort())
            Preconditions.checkState(!shouldPublishHealth(), "Redis endpoint not configured but publishing enabled");

        return endpoint;
    }

    public boolean shouldPublishHealth()
    {
        // Either flag enables health publishing; with both unset the method returns false without
        // checking the deployment.
        if(isHealthOrConsistentHashingLoadBalancingEnabled())
        {
            boolean publishHealth = false;
            if(isOnPrem())
                publishHealth = hasFilestoreOrNATS();
            else
                publishHealth = isHyperStandaloneRole();
            s_logger.info("health publishing is enabled, shouldPublishHealth={}", publishHealth);
            return publishHealth;
        }
        else
        {
            s_logger.debug("health publishing is disabled");
            return false;
        }
    }


    public String getHyperHostnameForPublish()
    {
        return getHostname();
    }

    public String getRedisChannelName()
    {
        return HYPER_SERVICE_CHANNEL;
    }

    public String getRedisPassword()
    {
        return m_config.getProperty("redis.password");
    }
    
    private boolean isOnPrem()
    {
        // Both flags default to false, so with neither property set the deployment is treated as
        // on-prem.
        if((boolean)m_config.getProperty("saas.enabled", boolean.class, false))
            return false;

        if((boolean)m_config.getProperty("public.enabled", boolean.class, false))
            return false;
        
        return true;
    }

    private boolean hasFilestoreOrNATS()
    {
        if((boolean)m_config.getProperty("filestore.enabled", boolean.class, false))
            return true;
        
        if((boolean)m_config.getProperty("nats.enabled", boolean.class, false))
            return true;
        
        return false;
    }

    private String getHostname()
    {
        // On-prem the published hostname is the configured "host" property; elsewhere it is the
        // local FQDN, and a RuntimeException is thrown when that cannot be resolved.
        if(isOnPrem())
            return m_config.getProperty("host");
        else
        {
            return m_networkAddressProvider.getLocalHostFQDN().orElseThrow(
                () -> new RuntimeException("Unable to get FQDN for the node"));
        }
    }

    private HostAndPort getRedisInOnPrem()
    {
        // The filter keeps only the cacheserver instances that are marked as needing a status
        // check.
        List<ServiceInstanceInfo> cacheservers = m_discoveryClient.findInstances(ServiceConfiguration.CACHESERVER.getServiceName(),
                                                                                 AgentQueryableServiceInstancesFilter.getInstance());

        if (cacheservers.isEmpty())
            throw new RuntimeException("Unable to find Redis service using service discovery");

        // The host that sorts first, ignoring case, is chosen, so the same set of instances always
        // yields the same Redis host; get() cannot fail because an empty list has already thrown.
        ServiceInstanceInfo redis = cacheservers.stream()
                                                .min((a, b) -> a.getHost().compareToIgnoreCase(b.getHost()))
                                                .get(); 
        
        // for redis on-prem always use primary port
        HostAndPort.fromParts(redis.getHost(), redis.getPort("staticPrimary"));
        
        // On-prem the port is always the instance's "staticPrimary" named port, whatever other
        // ports it advertises.
        return HostAndPort.fromParts(redis.getHost(), redis.getPort("staticPrimary"));
    }

    private HostAndPort getRedisInOnlinePublic()
    {
        // h1:port,h2:port
        String redisHosts = m_config.getProperty("cacheserver.hosts");
        if (redisHosts == null || redisHosts.isEmpty())
            throw new RuntimeException("Unable to find Redis services using cacheserver.hosts");

        // Entries are trimmed and the lowest one, ignoring case, is taken; for example, "h2:6379,
        // H1:6380" yields "H1:6380", which parses as host H1 and port 6380.
        String redis = Arrays.stream(redisHosts.split(","))
                   .map(String::trim)
                   .min((a, b) -> a.compareToIgnoreCase(b))
                   .get();
        
        return HostAndPort.fromString(redis);
    }

    private boolean isHyperStandaloneRole()
    {
        String nodeRole = m_state.getCurrentNodeRole();

        // Only an exact, case-sensitive match with the role name counts as a standalone hyper
        // node.
        boolean isHyperStandaloneRole = nodeRole.equals(HYPER_STANDALONE_ROLE);
        s_logger.info("Node's role={}, isHyperStandaloneRole={}", nodeRole, isHyperStandaloneRole);

        return isHyperStandaloneRole;
    }

    private boolean isHealthOrConsistentHashingLoadBalancingEnabled()
    {
        // Each flag defaults to false when its property is absent.
        return (boolean)m_config.getProperty("hyper_standalone.health.enabled", boolean.class, false) ||
              (boolean)m_config.getProperty("hyper_standalone.consistent_hashing.enabled", boolean.class, false);
    }
}

/*
 * Resolves a service's location by first asking a directly addressed discovery client, built from
 * this worker's configured host and port, for an instance on one of this machine's addresses, and
 * only otherwise asking the injected fallback discovery. The constructor reads the worker id once
 * and uses it both to build the config keys and in the local lookup. Listing all instances always
 * goes to the fallback.
 */
package com.elverel.api.support;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.channels.IManagedChannelPairFactory;
import com.vallalor.grpc.discovery.GrpcDiscoveryServerClient;
import com.vallalor.grpc.discovery.IDirectServiceProcessDiscovery;
import com.vallalor.grpc.discovery.IServiceDiscovery;
import com.vallalor.grpc.discovery.IServiceLocation;
import com.vallalor.grpc.discovery.ServiceLocation;
import com.vallalor.service.discovery.ILoadBalancingStrategy;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.core.configuration.IWorkerIdentityService;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Wrapper to favor finding TabAgent's Columbo server first.
public class LocalHostPreferredServiceDiscovery implements IServiceDiscovery
{
    private final Logger m_logger = LoggerFactory.getLogger( LocalHostPreferredServiceDiscovery.class );
    private final int m_workerId;
    /**
     * Holds every address of this machine plus the worker name; an instance on any of these hosts
     * counts as local.
     */
    private final Set<String> m_localhostAddresses;
    private final IDirectServiceProcessDiscovery m_directServiceDiscovery;
    private final IServiceDiscovery m_fallbackServiceDiscovery;

    public LocalHostPreferredServiceDiscovery( final IAppConfig app,
                                               final IServiceDiscovery fallbackServiceDiscovery,
                                               final IWorkerIdentityService workerIdentityService,
                                               final IManagedChannelPairFactory managedChannelPairFactory )
    {
        // The worker id picks the config keys, e.g. worker_id 3 reads "worker3.host" and
        // "worker3.tabadminagent.columbo.port".
        m_workerId = app.getInt( "worker_id" );
        final String host = app.getString( String.format( "worker%d.host", m_workerId ) );
        final int port = app.getInt( String.format( "worker%d.tabadminagent.columbo.port", m_workerId ) );
        final ServiceLocation serviceLocation = new ServiceLocation( host, port );
        m_directServiceDiscovery = new GrpcDiscoveryServerClient(
            serviceLocation,
            NoLoadBalancingStrategy.getInstance(),
            managedChannelPairFactory,
            getColumboTimeout( app )
        );

        m_fallbackServiceDiscovery = fallbackServiceDiscovery;
        m_localhostAddresses = new HashSet<>( new NetworkAddressProvider().getMachineAddresses() );
        // Adding the worker name lets an instance registered under that name also match as local,
        // not just one registered under a raw machine address.
        m_localhostAddresses.add( workerIdentityService.getWorkerName() );
    }

    @Override
    public IServiceLocation getSingleInstance(final String serviceName)
    {
        // The local lookup runs first on every call; a null result means no instance was found on
        // these hosts.
        final IServiceLocation localInstance = m_directServiceDiscovery.getInstanceOnHosts(
            serviceName,
            m_localhostAddresses,
            m_workerId );
        if ( localInstance != null )
        {
            m_logger.info( "Locally running instance of '" + serviceName + "' found at '" + localInstance.getHost() + ":" + localInstance.getPort() + "'" );
            return localInstance;
        }

        // Reached only when no local instance was found, so the fallback decides the remote
        // location.
        final IServiceLocation serviceLocation = m_fallbackServiceDiscovery.getSingleInstance( serviceName );
        m_logger.info( "Remote instance of '" + serviceName + "' found at '" + serviceLocation.getHost() + ":" + serviceLocation.getPort() + "'" );
        return serviceLocation;
    }

    @Override
    public List<IServiceLocation> getAllInstances(final String serviceName)
    {
        // No local preference applies here; the full list comes unchanged from the fallback.
        return m_fallbackServiceDiscovery.getAllInstances( serviceName );
    }

    private static Optional<Duration> getColumboTimeout( final IAppConfig app )
    {
        final int columboTimeout = app.getInt( "grpc.timeout" );
        // A value of zero or below means no timeout is passed to the client; e.g. 10 becomes a
        // 10-second Duration.
        if ( columboTimeout <= 0 )
        {
            return Optional.empty();
        }

        return Optional.of( Duration.ofSeconds( columboTimeout ) );
    }

    static final class NoLoadBalancingStrategy implements ILoadBalancingStrategy
    {
        private static ILoadBalancingStrategy s_instance;

        private NoLoadBalancingStrategy()
        {
        }

        @Override
        public ServiceInstanceInfo chooseInstance(final List<ServiceInstanceInfo> instances )
        {
            // Picks the first instance as given, with no balancing, and returns null for a null or
            // empty list.
            if ( instances != null && !instances.isEmpty() )
            {
                return instances.get( 0 );
            }
            return null;
        }

        static ILoadBalancingStrategy getInstance()
        {
            // Created lazily on first call, then the same instance is returned every time.
            if ( s_instance == null )
            {
                s_instance = new NoLoadBalancingStrategy();
            }

            return s_instance;
        }
    }
}

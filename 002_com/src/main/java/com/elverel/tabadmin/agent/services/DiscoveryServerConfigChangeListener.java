/*
 * Restarts the optional Columbo gRPC server when its port setting changes. At startup it registers
 * as a watcher of tabadminagent.columbo.port, but only if a ColumboGrpcServer bean was injected;
 * otherwise it logs and watches nothing. Each update passes the full property set to the server's
 * restartServer.
 */
package com.elverel.tabadmin.agent.services;

import com.google.common.base.Throwables;
import com.google.common.collect.Sets;
import com.vallalor.discovery.grpc.ColumboGrpcServer;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IPropertiesChangeListener;

import java.util.Properties;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Monitors changes for grpc server configuration
 */
@Component
public class DiscoveryServerConfigChangeListener implements IPropertiesChangeListener
{
    private static Logger s_logger = LoggerFactory.getLogger(DiscoveryServerConfigChangeListener.class);

    private final IConfiguration m_configuration;

    /**
     * required = false leaves this field null when no such bean exists, so init checks it before
     * registering a watch.
     */
    @Autowired(required = false)
    private ColumboGrpcServer m_columboGrpcServer;

    @Autowired
    public DiscoveryServerConfigChangeListener(IConfiguration configuration)
    {
        m_configuration = configuration;
    }

    @PostConstruct
    public void init()
    {
        if (m_columboGrpcServer != null)
        {
            Set<String> keys = Sets.newHashSet("tabadminagent.columbo.port");
            s_logger.info("Watching for config changes to keys {}", keys);
            m_configuration.watchTheseProperties(keys, this, DiscoveryServerConfigChangeListener.class.getName());
        }
        else
        {
            s_logger.info("Columbo gRPC server not enabled");
        }
    }

    @Override
    public void onPropertiesUpdate(Properties properties)
    {
        s_logger.debug("Received properties update");

        try
        {
            // The listener is registered only when this server is non-null, the case init handles.
            m_columboGrpcServer.restartServer(properties);
        }
        catch (Exception e)
        {
            s_logger.error("Failed restarting gRPC server", e);
            // Unchecked exceptions are rethrown unchanged and checked ones are wrapped, so the
            // failure reaches whoever delivered the update.
            Throwables.throwIfUnchecked(e);
            throw new RuntimeException(e);
        }
    }
}

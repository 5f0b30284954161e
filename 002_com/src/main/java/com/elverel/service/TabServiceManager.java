/*
 * Carries out each service manager request by sending it to the node's tabsvc over Thrift's binary
 * protocol. Every request opens a new transport to the pipe or socket named from the environment's
 * config name, makes one client call and closes the transport again, so no connection is kept
 * between requests. A Thrift failure becomes a RuntimeException naming the action and the service
 * identity. Install sends the service directory, and the other requests send the instance name.
 * Whether the service is running or installed is worked out from a single status query.
 */
package com.elverel.service;

import com.google.common.base.Preconditions;
import com.elverel.service.thrift.ServerTransportFactory;
import com.elverel.tabsvc.TabSvcService;
import com.elverel.tabsvc.TabSvcServiceState;
import com.elverel.tabsvc.TabSvcServiceStatus;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.sun.jna.Platform;

/**
 * The service manager of services whose manifest names {@link IServiceManager.ServiceManagerType#TabSvc}:
 * asks the node's tabsvc, over its local pipe or socket, to install, run and stop the service.
 */
public final class TabServiceManager implements IServiceManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(TabServiceManager.class);

    private final ServiceEnvironment m_serviceEnvironment;

    public TabServiceManager(ServiceEnvironment serviceEnvironment) {
        m_serviceEnvironment = Preconditions.checkNotNull(serviceEnvironment);
    }

    /**
     * The name of tabsvc's pipe (Windows) or socket file (elsewhere) for the installation the
     * environment belongs to. The server side also makes the socket's directory.
     */
    public static String getTransportName(ServiceEnvironment serviceEnvironment, boolean isServer) {
        String name = Services.formatPipeName("tabsvc-" + serviceEnvironment.getConfigName());
        // Only the server side makes the directory, and only off Windows, where the name is a
        // socket file path rather than a pipe.
        if (isServer && !Platform.isWindows()) {
            Path parent = Paths.get(name).getParent();
            if (parent != null) {
                try {
                    Files.createDirectories(parent);
                } catch (IOException e) {
                    // Wrapped unchecked so that this static helper declares no checked exception.
                    throw new UncheckedIOException("Unable to create the directory of " + name, e);
                }
            }
        }
        return name;
    }

    private interface Call<T> {
        T call(TabSvcService.Client client) throws TException;
    }

    /**
     * Client side of the transport name (isServer false), so no directory is made here. The
     * finally block closes the transport whether open, the call or neither fails.
     */
    private <T> T call(String what, Call<T> call) {
        LOGGER.debug("{} {} through tabsvc", what, m_serviceEnvironment.getIdentity());
        TTransport transport = ServerTransportFactory.newTransportInstance(getTransportName(m_serviceEnvironment, false));
        try {
            // A failed open throws a TTransportException, which is a TException, so it is wrapped
            // the same way as a failed call.
            transport.open();
            return call.call(new TabSvcService.Client(new TBinaryProtocol(transport)));
        } catch (TException e) {
            throw new RuntimeException("tabsvc failed to " + what + " " + m_serviceEnvironment.getIdentity(), e);
        } finally {
            transport.close();
        }
    }

    private String instanceName() {
        return m_serviceEnvironment.getInstanceName();
    }

    @Override
    public void install() {
        call("install", client -> {
            client.installService(m_serviceEnvironment.getServiceDir().toString());
            return null;
        });
    }

    /** tabsvc runs its services under its own account, so no account is passed. */
    @Override
    public void install(String username, String password, boolean startType) {
        // The account arguments and startType are dropped; tabsvc only gets the service directory.
        install();
    }

    @Override
    public Runnable getRollbackInstallAction(String username, String password, boolean startType) {
        // Undoing an install means asking tabsvc to uninstall the instance again.
        return this::uninstall;
    }

    @Override
    public void install(String username, String password, boolean startType, boolean privileged) {
        install();
    }

    @Override
    public void uninstall() {
        call("uninstall", client -> {
            client.uninstallService(instanceName());
            return null;
        });
    }

    @Override
    public void enable() {
        call("enable", client -> {
            client.enableService(instanceName());
            return null;
        });
    }

    @Override
    public void disable() {
        call("disable", client -> {
            client.disableService(instanceName());
            return null;
        });
    }

    @Override
    public void restart() {
        call("restart", client -> {
            client.restartService(instanceName());
            return null;
        });
    }

    /** Enabled, and its process started after it last exited. */
    @Override
    public boolean isRunning() {
        // Example: ENABLED with lastStart 100 and lastExit 90 is running. With lastExit 120 the
        // process exited after its last start, so it is not running. With no start time set it
        // never started.
        TabSvcServiceStatus status = call("query", client -> client.getServiceStatus(instanceName()));
        return status.getState() == TabSvcServiceState.ENABLED
                && status.isSetLastStartTimeUtc()
                && (!status.isSetLastExitTimeUtc() || status.getLastExitTimeUtc() < status.getLastStartTimeUtc());
    }

    @Override
    public boolean isInstalled() {
        TabSvcServiceStatus status = call("query", client -> client.getServiceStatus(instanceName()));
        // A null state counts as not installed, the same as NOT_PRESENT.
        return status.getState() != null && status.getState() != TabSvcServiceState.NOT_PRESENT;
    }
}

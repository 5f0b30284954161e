/*
 * Describes a database reached at a given host, port and flavor. It cannot be started from here,
 * and it is reported as running without any check. getInstance is the way to get a running handle,
 * because both start methods throw.
 */
package com.elverel.db.maintenance;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.repository.RepositoryFlavor;

import java.nio.file.Path;
import java.nio.file.Paths;

public class RemoteDatabaseInstance extends DatabaseInstance {

    private final String m_hostname;
    private final int m_port;
    private final RepositoryFlavor m_flavor;

    public RemoteDatabaseInstance(final ServiceEnvironment environment,
                                  final String hostname,
                                  final int port,
                                  final RepositoryFlavor flavor) {
        super(environment);
        m_hostname = hostname;
        m_port = port;
        m_flavor = flavor;
    }

    @Override
    public RepositoryFlavor getFlavor() {
        return m_flavor;
    }

    @Override
    public boolean isRunning() {
        // TODO should we provide a way to check this?
        return true;
    }

    @Override
    public RunningInstance startPrimary() {
        throw new IllegalStateException("Starting of remote Primaries not supported.");
    }

    @Override
    public RunningInstance startSecondary() {
        throw new IllegalStateException("Starting of remote Secondaries not supported.");
    }

    @Override
    public Path getDataDir() {
        // The path is local whatever the remote host is. For example, "/opt/app" becomes
        // "/opt/app/pgsql".
        final String baseDeployDir = m_clusterConfiguration.getString("base.deploy.dir");
        return Paths.get(baseDeployDir).resolve("pgsql");
    }

    @Override
    public String getHostName() {
        return m_hostname;
    }

    @Override
    public int getPort() {
        return m_port;
    }

    public RunningInstance getInstance() {
        // Each call builds a new RunningInstance around this object.
        return new RunningInstance(this);
    }
}

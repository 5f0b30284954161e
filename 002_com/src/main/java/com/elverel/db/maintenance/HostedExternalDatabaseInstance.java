/*
 * Describes a PostgreSQL database hosted outside this machine, so nothing is configured, started
 * or stopped locally. It reports itself as hosted, always running and of the RDS flavor. Its host,
 * port and type come either from the cluster configuration or from the caller. The base
 * constructor still checks that dbPath holds the expected data, config and logs directories, but
 * the overridden config step writes nothing. The static helpers pull the host and port out of a
 * Relationship JDBC URL.
 */
package com.elverel.db.maintenance;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Path;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents an externally hosted database instance, which is always treated as running.
 */
public class HostedExternalDatabaseInstance extends TemporaryDatabaseInstance {

    private final String m_host;
    private final int m_port;
    private final InstanceType m_type;

    private static final Pattern REL_DB_URL_PATTERN = Pattern
            .compile("jdbc:postgresql:\\/\\/(.*):([0-9]+)\\/Relationship");

    public HostedExternalDatabaseInstance(ServiceEnvironment environment, IConfigurationSettings configurationSettings,
            String dbPath) {
        // The base constructor calls the overridden generateAndStoreTweakedConfigFiles before
        // these fields are set. That is only safe because the override ignores them.
        super(environment, configurationSettings, dbPath, Optional.empty());

        // Because customizeConnections is a no-op, the configured host is read as it stands and is
        // not rewritten to localhost.
        m_host = m_clusterConfiguration.getString("pgsql.host");
        m_port = getPortForPostgresOnThisHost(getClusterConfiguration());
        // The short constructor always produces a WORKGROUP instance.
        m_type = InstanceType.WORKGROUP;
    }

    public HostedExternalDatabaseInstance(ServiceEnvironment environment, IConfigurationSettings configurationSettings,
            String dbPath, String host, int port, InstanceType type) {
        super(environment, configurationSettings, dbPath, Optional.empty());

        m_host = host;
        m_port = port;
        m_type = type;
    }

    @Override
    public RepositoryFlavor getFlavor() {
        return RepositoryFlavor.RDS;
    }

    @Override
    public boolean isHosted() {
        return true;
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public RunningInstance startPrimary() {
        // Each call returns a new wrapper around this same instance, and no server process is
        // launched.
        return new HostedExternalRunningInstance(this);
    }

    @Override
    public RunningInstance startSecondary() {
        throw new IllegalStateException("External instances should not have secondaries.");
    }

    /**
     * Left empty so that the configured host and port stay as they are.
     */
    @Override
    public void customizeConnections(Optional<Integer> port) {
    }

    @Override
    public String getHostName() {
        return m_host;
    }

    @Override
    public int getPort() {
        return m_port;
    }

    @Override
    public InstanceType getType() {
        return m_type;
    }

    @Override
    protected void generateAndStoreTweakedConfigFiles(ServiceEnvironment environment, Path tempDatabase,
            Optional<Integer> port) {
        // No local config files are generated for an external instance.
    }

    public class HostedExternalRunningInstance extends RunningInstance implements IRunningInstance {

        public HostedExternalRunningInstance(HostedExternalDatabaseInstance instance) {
            super(new RunningCommand("", null, null), instance);
        }
    }

    /**
     * Extracts the Relationship DB hostname from the given URL
     */
    public static String getRelationshipHostNameFromUrl(String url) {
        Matcher m = REL_DB_URL_PATTERN.matcher(url);
        // find() accepts the pattern anywhere in the string, so text before or after the match is
        // ignored.
        if (m.find()) {
            return m.group(1);
        }

        throw new IllegalStateException(
                "Unable to extract Relationship DB host from config \"relationship.graphsource.database_url\"");
    }

    /**
     * Extracts the Relationship DB port from the given URL
     */
    public static int getRelationshipPortFromUrl(String url) {
        Matcher m = REL_DB_URL_PATTERN.matcher(url);
        if (m.find()) {
            // A digit run too large for an int makes Integer.valueOf throw NumberFormatException
            // rather than the IllegalStateException below.
            return Integer.valueOf(m.group(2));
        }

        throw new IllegalStateException(
                "Unable to extract Relationship DB port from config \"relationship.graphsource.database_url\"");
    }
}

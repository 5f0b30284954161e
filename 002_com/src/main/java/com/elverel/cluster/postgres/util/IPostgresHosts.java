package com.elverel.cluster.postgres.util;

import java.util.Set;

/**
 * Provides access to all -- and enabled Postgres hosts.
 */
public interface IPostgresHosts {

    /**
     * Returns whether this topology contains the given host name
     */
    default boolean containsHost(String hostname) {
        // Checks against all configured hosts, enabled or not, by exact string match.
        return getAllDbHosts().contains(hostname);
    }

    /**
     * Returns the total number of postgres hosts.
     */
    default int size() {
        // Counts all configured hosts, not only the enabled ones.
        return getAllDbHosts().size();
    }

    /**
     * Returns all db hosts in the tsm configuration.
     */
    Set<String> getAllDbHosts();

    /**
     * Returns all enabled db hosts in the tsm configuration.
     */
    Set<String> getEnabledDbHosts();
}

package com.elverel.tabadmin.configuration;

/**
 * Changes a cluster configuration that is being built into the form the current version expects
 * (renamed or removed keys, new defaults).
 */
public interface IConfigurationUpgrader {

    void upgrade(ClusterConfigurationBuilder builder);
}

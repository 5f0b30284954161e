package com.elverel.tabadmin.webapp.viewmodels;

/**
 * A cluster configuration as it is shown and exchanged: flat, or made of sections.
 */
public abstract class ClusterConfigType {
}

package com.elverel.tabadmin.webapp.viewmodels;

/**
 * A cluster configuration made of named sections. No entries are carried in this form yet.
 */
public class MultiLevelClusterConfigType extends ClusterConfigType {
}

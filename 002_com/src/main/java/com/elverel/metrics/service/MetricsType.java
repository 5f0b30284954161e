package com.elverel.metrics.service;

/**
 * The kinds of metrics data the server records.
 */
public enum MetricsType {
    DISK_USAGE
}

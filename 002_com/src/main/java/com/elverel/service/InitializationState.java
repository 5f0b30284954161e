package com.elverel.service;

/**
 * How far the cluster has come in being set up: not yet, being upgraded from an earlier release,
 * or done.
 */
public enum InitializationState {
    Uninitialized,
    Upgrading,
    Initialized
}

package com.elverel.service;

/**
 * The deployment state of a service instance as its node's agent reports it. The names match the
 * states of the agent's service state machine, so one converts into the other by name.
 */
public enum CurrentDeploymentState {
    NONE,
    DEPLOYING,
    DEPLOYED,
    DEPLOY_FAILED,
    INSTALLING,
    INSTALL_FAILED,
    ENABLING,
    ENABLED,
    ENABLE_FAILED,
    DISABLING,
    DISABLED,
    DISABLE_FAILED,
    CONFIGURING,
    CONFIGURE_FAILED,
    UNINSTALLING,
    UNINSTALL_FAILED,
    REMOVING,
    REMOVE_FAILED
}

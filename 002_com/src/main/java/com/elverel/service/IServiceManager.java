package com.elverel.service;

/**
 * Installs, controls and removes a service.
 */
public interface IServiceManager
{
    void enable();

    void disable();

    void restart();

    void install();

    void install(String username, String password, boolean startType);

    /**
     * @return Action to rollback an {@code install}
     */
    Runnable getRollbackInstallAction(String username, String password, boolean startType);

    /**
     * Same as the three-argument install, plus a privileged flag.
     */
    void install(String username, String password, boolean startType, boolean privileged);

    void uninstall();

    boolean isRunning();

    boolean isInstalled();

    /**
     * The kinds of manager that can control a service.
     */
    enum ServiceManagerType
    {
        TabSvc,
        System,
        NoOp
    }
}

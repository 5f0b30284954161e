/*
 * newInstance chooses a manager from the manifest's service-manager type. TabSvc and NoOp map to
 * their own classes; any other value, null included, falls through to the platform check.
 * NoOpServiceManager turns every action into nothing and reports the service as installed but
 * never running.
 */
package com.elverel.service;

import com.google.common.base.Preconditions;
import com.sun.jna.Platform;

/**
 * Makes the service manager that the service's manifest names: the operating system's (Windows
 * services, or supervisord elsewhere), tabsvc, or none.
 */
public final class ServiceManagerFactory {

    private ServiceManagerFactory() {
    }

    public static IServiceManager newInstance(ServiceEnvironment serviceEnvironment) {
        // Throws NullPointerException with no message when the environment is null.
        Preconditions.checkNotNull(serviceEnvironment);
        IServiceManager.ServiceManagerType type = serviceEnvironment.getManifest().getServiceManager();
        if (type == IServiceManager.ServiceManagerType.TabSvc) {
            return new TabServiceManager(serviceEnvironment);
        }
        if (type == IServiceManager.ServiceManagerType.NoOp) {
            return new NoOpServiceManager();
        }
        // The platform is checked only here, after both manifest-driven types have been ruled out.
        return Platform.isWindows()
                ? new WindowsServiceManager(serviceEnvironment)
                : new SupervisordServiceManager(serviceEnvironment, false);
    }

    /** For services that no manager runs: nothing to install, start or stop. */
    private static final class NoOpServiceManager implements IServiceManager {
        @Override
        public void enable() {
        }

        @Override
        public void disable() {
        }

        @Override
        public void restart() {
        }

        @Override
        public void install() {
        }

        @Override
        public void install(String username, String password, boolean startType) {
        }

        @Override
        public Runnable getRollbackInstallAction(String username, String password, boolean startType) {
            // Returns an empty action instead of null, so running the rollback simply does
            // nothing.
            return () -> { };
        }

        @Override
        public void install(String username, String password, boolean startType, boolean privileged) {
        }

        @Override
        public void uninstall() {
        }

        @Override
        public boolean isRunning() {
            return false;
        }

        @Override
        public boolean isInstalled() {
            // Always true, while isRunning is always false: the service counts as installed but
            // never running.
            return true;
        }
    }
}

package com.elverel.license;

import com.elverel.service.ServiceInstanceStatus;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

/**
 * Platform-specific control of the license service, chosen by the facade from the operating
 * system.
 */
public interface ILicenseServicesController {
    
    /**
     * Installs the license service.
     */
    void install(IConfigurationSettings config);
    
    /**
     * Removes the license service.
     */
    void uninstall();
    
    /**
     * Starts the license service.
     */
    void enable();
    
    /**
     * Stops the license service.
     */
    void disable();
    
    /**
     * @return The status of the license service.
     */
    ServiceInstanceStatus queryStatus();

    /**
     * @return true if any running process matches the path to the Linux LMGRD binary, otherwise false.
     */
    boolean isAnyLicenseProcessRunning();

    /**
     * The facade calls this after install and after the service is enabled; the Linux controller
     * does nothing here.
     */
    void postInstall();
}

// Stands in for the Windows host's control of the licensing service (the licensing daemon run as a
// Windows service), which cannot be had here. A licensing stand-in: it always refuses; nothing it
// answers lets a licence check pass.
package com.elverel.license.win32;

import com.elverel.license.ILicenseServicesController;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

public class WindowsLicenseServicesController implements ILicenseServicesController {
    private static final String REFUSAL = "The Windows licensing service is not available on this host";

    public WindowsLicenseServicesController(ServiceEnvironment serviceEnvironment) {
    }

    @Override
    public void install(IConfigurationSettings config) {
        throw new UnsupportedOperationException(REFUSAL);
    }

    @Override
    public void uninstall() {
        throw new UnsupportedOperationException(REFUSAL);
    }

    @Override
    public void enable() {
        throw new UnsupportedOperationException(REFUSAL);
    }

    @Override
    public void disable() {
        throw new UnsupportedOperationException(REFUSAL);
    }

    @Override
    public ServiceInstanceStatus queryStatus() {
        throw new UnsupportedOperationException(REFUSAL);
    }

    @Override
    public boolean isAnyLicenseProcessRunning() {
        return false;
    }

    @Override
    public void postInstall() {
        throw new UnsupportedOperationException(REFUSAL);
    }
}

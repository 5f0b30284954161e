/*
 * Disables the tabadmincontroller service through the supplied ServiceDestructor, locating its
 * environment directory under the environment root.
 */
package com.elverel.installer.operations;

import com.google.common.base.Throwables;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.deploy.ServiceDestructor;

public class DisableTabadminControllerOperation extends Operation<Void> {
  private static final String TABADMINCONTROLLER_SERVICENAME = "tabadmincontroller";
  private final ServiceDestructor m_destructor;

  public DisableTabadminControllerOperation(InstallerConfiguration configuration,
                                            ServiceDestructor destructor) {
    super(configuration);
    m_destructor = destructor;

  }

  @Override
  public void perform() {
    // Instance 0 at the installer's current version; the identity's toString() supplies the
    // directory name that is resolved under the environment root.
    ServiceIdentity controller =
        new ServiceIdentity(TABADMINCONTROLLER_SERVICENAME, getVersion(), 0);
    try {
      m_destructor
          .disableService(ServiceEnvironment.newEnvironmentFromDirectory(
              getEnvironmentRoot().resolve(controller.toString())));
    } catch (Exception exc) {
      // Unchecked exceptions propagate unchanged, while checked ones from building the environment
      // or disabling the service are wrapped in RuntimeException.
      Throwables.throwIfUnchecked(exc);
      throw new RuntimeException(exc);
    }

  }

}

/*
 * Exposes the service lifecycle as command-line actions, each marked with @Command and each
 * ignoring its args. The install, uninstall, enable, disable and restart commands fetch a manager
 * from the supplier on every call and delegate one method to it. The run command instead builds a
 * runner from the stored environment and implementation, choosing the runner by platform.
 */
package com.elverel.service;

import com.sun.jna.Platform;
import com.elverel.commandline.Command;

import java.util.function.Supplier;

public class SystemServiceManagerCommands {

  protected final ServiceEnvironment m_serviceEnvironment;
  private final IServiceImplementation m_serviceImplementation;
  /**
   * Consulted on each getServiceManager call, so the manager is obtained lazily per command rather
   * than once at construction.
   */
  private final Supplier<IServiceManager> m_serviceManagerSupplier;

  public SystemServiceManagerCommands(ServiceEnvironment serviceEnvironment,
                                      IServiceImplementation serviceImplementation,
                                      Supplier<IServiceManager> serviceManagerSupplier) {
    m_serviceEnvironment = serviceEnvironment;
    m_serviceImplementation = serviceImplementation;
    m_serviceManagerSupplier = serviceManagerSupplier;
  }

  public IServiceManager getServiceManager() {
    return m_serviceManagerSupplier.get();
  }

  /**
   * The args array is not read; all work is delegated to the manager's matching method.
   */
  @Command(description = "Installs the service environment.")
  public void install(String... args) {
    getServiceManager().install();
  }

  @Command(description = "Uninstalls the service environment.")
  public void uninstall(String... args) {
    getServiceManager().uninstall();
  }

  @Command(description = "Enables and starts the service environment.")
  public void enable(String... args) {
    getServiceManager().enable();
  }

  @Command(description = "Disables and stops the service environment.")
  public void disable(String... args) {
    getServiceManager().disable();
  }

  @Command(description = "Restart the service environment if that service was running.")
  public void restart(String... args) {
    getServiceManager().restart();
  }

  @Command(description = "runs the environment")
  public void run(String... args) {
    // Windows runs the environment through WindowsServiceRunner and every other platform through
    // PassthroughServiceRunner; both receive the same environment and implementation.
    if (Platform.isWindows()) {
      new WindowsServiceRunner(m_serviceEnvironment, m_serviceImplementation).run();
    } else {
      new PassthroughServiceRunner(m_serviceEnvironment, m_serviceImplementation).run();
    }
  }
}

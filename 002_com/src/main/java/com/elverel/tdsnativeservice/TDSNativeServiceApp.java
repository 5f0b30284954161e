/*
 * Runs the control command-line tool for a native, non-Java service and adds commands that read
 * gRPC secrets. main passes a factory to the shared command runner, which supplies the
 * ServiceEnvironment and gets this subclass back. When configuration files are generated, the YAML
 * template is deployed first, its settings are kept in m_configSettings, and the run script is
 * then written from those settings. Each secret command loads the workgroup config with remote
 * secrets and prints one key's value, or nothing when the key is absent.
 */
package com.elverel.tdsnativeservice;

import com.elverel.commandline.Command;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;

import java.util.Optional;

/** Implements tdsnativeservice's service control command-line application. */
public class TDSNativeServiceApp extends ControlServiceApp  {
  public TDSNativeServiceApp(final ServiceEnvironment environment) {
    super(environment, true);
    }

  public static void main(String[] args) {
    // A factory is passed instead of an instance, so the runner provides the environment itself
    // when it calls newInstance.
    ControlServiceApp.executeCommandWithApp(new ControlServiceAppFactory() {
      @Override
      public ControlServiceApp newInstance(ServiceEnvironment environment) {
        return new TDSNativeServiceApp(environment);
      }
    }, args);
  }

  @Override
  protected boolean isJavaService() {
    // Marks the service as not Java-based; the process it runs is the native binary named in the
    // run script.
    return false;
  }

  /**
   *  Deploys the tdsnativeservice configuration files and saves the run command script.
   * @param isInstall whether this is called during installation
   */
  @Override
  protected void generateExtendedConfigurationFiles(boolean isInstall) throws Exception {
    TDSNativeServiceConfigurationDeployer tdsnativeserviceConfigDeployer =
        new TDSNativeServiceConfigurationDeployer(m_tabServiceEnvironment);
    tdsnativeserviceConfigDeployer.deploy(isInstall);
    // The settings are read only after deploy has run, then stored in the shared field that the
    // run configuration below is built from.
    m_configSettings = tdsnativeserviceConfigDeployer.getAppConfig();
    new TDSNativeServiceConfiguration(m_serviceEnvironment, m_configSettings).saveRunCommandScript();
  }


  @Override
  public Commands executingCommandClassHook() {
    // The anonymous subclass adds one command per annotated method. Each ignores its arguments and
    // uses print, not println, so a caller reading stdout gets the bare value with no trailing
    // newline.
    return new Commands(this) {

      @Command(description="get primary current grpc request secret")
      public void getRequestSecret(String... args) {
        System.out.print(getStringFromWorkgroupConfigOrEmpty("grpc.request.secret"));
      }

      @Command(description="get previous grpc request secret")
      public void getPreviousRequestSecret(String... args) {
        System.out.print(getStringFromWorkgroupConfigOrEmpty("previous.grpc.request.secret"));
      }

      @Command(description="get pending grpc request secret")
      public void getPendingRequestSecret(String... args) {
        System.out.print(getStringFromWorkgroupConfigOrEmpty("pending.grpc.request.secret"));
      }

      @Command(description="get primary current grpc response secret")
      public void getResponseSecret(String... args) {
        System.out.print(getStringFromWorkgroupConfigOrEmpty("grpc.response.secret"));
      }

      @Command(description="get grpc previous response secret")
      public void getPreviousResponseSecret(String... args) {
        System.out.print(getStringFromWorkgroupConfigOrEmpty("previous.grpc.response.secret"));
      }

      @Command(description="get grpc pending response secret")
      public void getPendingResponseSecret(String... args) {
        System.out.print(getStringFromWorkgroupConfigOrEmpty("pending.grpc.response.secret"));
      }
    };
  }

  private String getStringFromWorkgroupConfigOrEmpty(String configKey) {
    // Optional turns a null result for a missing key into "", so the command prints nothing
    // instead of "null". Every call reloads the whole workgroup config with remote secrets.
    return Optional.ofNullable(loadWorkgroupConfigWithRemoteSecrets().getString(configKey)).orElse("");
  }
}

package com.elverel.samlservice;

import com.google.common.collect.ImmutableList;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.tabadmin.configuration.WebappConfigurationSettings;
import com.elverel.tabadmin.configuration.ports.PortSelector;

import java.util.List;

/**
 * Tabadmin application class for SAML Service
 */
public class SamlServiceApp extends ControlServiceApp {
  /**
   * Constructor that exits once configuration completes
   */
  SamlServiceApp(ServiceEnvironment environment) {
    // Used by main's factory; passes true so the process exits once configuration completes.
    this(environment, true);
  }

  /**
   * Constructor for use of parameters by ControlServiceApp and tabadmin command classes
   *
   * @param exitOnConfigurationCompleted whether to exit when configuration completes
   */
  public SamlServiceApp(ServiceEnvironment environment, boolean exitOnConfigurationCompleted) {
    super(environment, exitOnConfigurationCompleted);
    // Assigned after super() so it overrides whatever the base constructor set.
    m_isLicensed = false;
  }

  /**
   * Constructor with explicit permission handling
   * applyPermissions A flag indicating whether we should apply credentials
   * exitOnConfigurationCompleted whether or not to exit after configuring
   */
  public SamlServiceApp(ServiceEnvironment environment, boolean applyPermissions, boolean exitOnConfigurationCompleted) {
    super(environment, applyPermissions, exitOnConfigurationCompleted);
    // Same override as in the two-argument constructor.
    m_isLicensed = false;
  }

  /**
   * This is the entry point for stand alone execution of this command. All it needs to do is call the
   * base class version executeCommandWithApp(...).
   * @param args command line arguments
   */
  public static void main(String[] args) {
    ControlServiceApp.executeCommandWithApp(new ControlServiceAppFactory() {
      @Override
      public ControlServiceApp newInstance(ServiceEnvironment environment) {
        return new SamlServiceApp(environment);
      }}, args);
  }
  
  @Override
  protected void generateExtendedConfigurationFiles(boolean isInstall) throws Exception {
    TabServiceEnvironment tabServiceEnvironment =
        TabServiceEnvironment.newEnvironment(m_serviceEnvironment);

    SamlServiceConfigurationDeployer samlServiceConfigDeployer =
        new SamlServiceConfigurationDeployer(tabServiceEnvironment, m_configSettings);
    // Must run before m_configSettings is replaced below, so the deployer gets the uncustomized
    // settings it uses for the CFS downloads.
    samlServiceConfigDeployer.deploy(isInstall);

    // At this point, the m_configSettings variable we have in this class is the
    // uncustomized version of the config.
    // Using the application's config for this service, we will now create our run java config,
    // and save it.
    m_configSettings = new WebappConfigurationSettings(
        ServiceConfiguration.SAMLSERVICE.getServiceName(), m_configSettings);

    // Built from the replaced m_configSettings, so it must stay after the reassignment above.
    SamlServiceConfiguration samlServiceConfiguration = new SamlServiceConfiguration(
        tabServiceEnvironment, m_configSettings);
    samlServiceConfiguration.save();
  }

  @Override
  protected List<PortSelector> getRequiredPorts() {
    // The service asks for exactly one port, named "primary".
    return ImmutableList.of(PortSelector.builder("primary").build());
  }

  @Override
  protected boolean isJavaService() {
    // True makes this a Java service, whose run config is the one SamlServiceConfiguration writes.
    return true;
  }
}

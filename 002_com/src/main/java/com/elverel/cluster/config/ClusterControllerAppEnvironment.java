package com.elverel.cluster.config;

import com.vallalor.core.config.IAppConfig;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.service.AppEnvironment;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IPropertiesChangeListener;

import java.util.NoSuchElementException;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Exposes the application configuration through the tabadmin IConfiguration interface. Reads are
 * delegated to the app config, and change watching is not supported.
 */
@Component
public class ClusterControllerAppEnvironment extends AppEnvironment implements IConfiguration {

  private final IAppConfig m_app;

  @Autowired
  public ClusterControllerAppEnvironment(IAppConfig app, ServiceRegistrationHolder serviceRegistrationHolder) {
    super(serviceRegistrationHolder);
    m_app = app;
  }

  public IAppConfig getApp() {
    return m_app;
  }

  /**
   * <p>
   * Provide the value of a configuration property.
   * </p>
   *
   * @param key identifies the desired property.
   *
   * @return String containing the property's value.
   */
  @Override
  public String getProperty(String key) {
    try {
      // Maintain getProperty's existing contract, which returns null, not an exception
      // if the requested property isn't found
      return m_app.getString(key);
    } catch (NoSuchElementException e) {
      // A missing key yields null instead of an exception; any other exception from getString
      // propagates.
      return null;
    }
  }

  /**
   * <p>
   * Provide a Set containing the string key values that identify configuration properties defined for this node.
   * </p>
   *
   * @return Set<String> of configuration keys defined for this node.
   */
  @Override
  public Set<String> keySet() {
    // Properties.stringPropertyNames returns an unmodifiable set that holds only keys whose key
    // and value are both strings, including keys from default properties.
    return m_app.getAllProperties().stringPropertyNames();
  }

  /**
   * <p>
   * Register interest in changes made to a set of configuration properties. If any values change, method
   * propertiesChanged of the listener is called. Multiple calls to watchTheseProperties with the same listener object
   * results in the registered properties being "OR''d" together.
   * </p>
   *
   * @param keysToWatch Set<String> containing property key values to be registered.
   * @param listener is the object that is notified when any change occurs.
   * @param listeningComponentName is the name of the component that is registering keys.  The specific component making the 
   * registration needs to be known so the component's keys can be automatically unregistered when that component is 
   * replaced with a newly constructed component that needs to watch the exact same properties, which would otherwise conflict 
   * with multiple identical registrations for the same listener.
   */
  @Override
  public void watchTheseProperties(Set<String> keysToWatch, IPropertiesChangeListener listener, String listeningComponentName) {
    // Callers cannot register for change notifications; every call throws, whatever its arguments.
    throw new UnsupportedOperationException();
  }

  /**
   * <p>
   * Withdraw existing registration for all associated change notification properties.
   * </p>
   *
   * @param listeningComponentName is the name of the component whose registration should be removed.
   */
  @Override
  public void stopWatching(String listeningComponentName) {
    // This throws even when nothing was ever registered under the name.
    throw new UnsupportedOperationException();
  }

} // ClusterControllerAppEnvironment

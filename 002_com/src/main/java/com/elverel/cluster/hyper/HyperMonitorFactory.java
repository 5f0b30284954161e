/*
 * Creates a TCP-connection monitor for one Hyper instance. It uses the instance's host and status
 * port, a localized service name, and a connection timeout read from application configuration on
 * every call. The deprecated getMonitors always throws instead of returning monitors.
 */
package com.elverel.cluster.hyper;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.cluster.notification.IMonitorFactory;
import com.elverel.cluster.notification.IPollableService;
import com.elverel.cluster.util.ILocStrings;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A class that creates monitors for Hyper services
 */
@Component
public class HyperMonitorFactory implements IMonitorFactory
{
  @Override
  public IPollableService createMonitor(ServiceInstanceInfo instance)
  {
    Preconditions.checkArgument(instance != null, "instance is null");
    // The timeout is looked up on each createMonitor call rather than cached. HyperServiceMonitor
    // treats it as a connect timeout in milliseconds.
    int connectionTimeout = m_app.getInt("monitoring.hyper.connection_timeout");
    return new HyperServiceMonitor(instance.getHost(), instance.getPort(StandardPort.STATUS), m_strings.getString("service.hyper"), connectionTimeout);
  }

  @Deprecated
  @Override
  public Collection<IPollableService> getMonitors()
  {
    // Never returns; callers must use createMonitor for each instance.
    throw new TableauRuntimeException("deprecated", new ServerStatusInfo(new TableauErrorCode(-818252355), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
  }



  /**
   * Spring injects these fields after construction, so they are null until injection completes.
   */
  @Autowired
  private ILocStrings m_strings;

  @Autowired
  private IAppConfig m_app;
}

/*
 * Builds an HTTP monitor for one gateway instance. The instance's host and status port are
 * formatted into a plain http URL, which is passed with a localized display name to
 * HttpServiceMonitor. The deprecated getMonitors always throws, so callers must create monitors
 * one instance at a time.
 */
package com.elverel.cluster.http;

import com.google.common.base.Preconditions;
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

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A class that implements {@link IMonitorFactory} to create {@link HttpServiceMonitor} objects.  The monitor
 * created connects to the gateway using the 'status' port.
 */
@Component
public class GatewayMonitorFactory implements IMonitorFactory
{
  @Override
  public IPollableService createMonitor(ServiceInstanceInfo instance)
  {
    // A null instance fails with IllegalArgumentException before any host or port lookup.
    Preconditions.checkArgument(instance != null, "instance is null");

    final String url = String.format(URL_FORMAT,
      instance.getHost(),
      instance.getPort(StandardPort.STATUS)
    );

    try
    {
      return new HttpServiceMonitor(new URL(url), m_strings.getString("service.gateway"));
    }
    catch (MalformedURLException error)
    {
      // The checked MalformedURLException is wrapped in an unchecked TableauRuntimeException that
      // keeps it as the cause.
      throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(621676731), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), error);
    }
  }

  @Deprecated
  @Override
  public Collection<IPollableService> getMonitors()
  {
    throw new TableauRuntimeException("deprecated", new ServerStatusInfo(new TableauErrorCode(-1374635158), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
  }

  @Autowired
  private ILocStrings m_strings;

  /**
   * The host fills %s and the instance's status port fills %d.
   */
  private static final String URL_FORMAT = "http://%s:%d/favicon.ico";
}

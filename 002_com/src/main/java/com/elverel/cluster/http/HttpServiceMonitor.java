package com.elverel.cluster.http;

import com.elverel.cluster.notification.APollableTCPService;
import com.elverel.cluster.notification.Status;
import com.elverel.service.status.HttpStatusContext;
import com.elverel.service.status.HttpStatusMonitor;
import com.elverel.service.status.IStatusFactory;
import com.elverel.service.status.IStatusMonitor;

import java.net.URL;

import org.apache.commons.lang.NullArgumentException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for monitoring an HTTP service running on the network.
 * Given a URL object for the service, and its name, this class checks whether the HTTP server is responding.
 * If the server responds, the service is reported to be UP (the HTTP return code is irrelevant).
 * If the server doesn't respond as expected, the service is reported to be DOWN.
 *
 * If debug logging is enabled, all successful checks for service status are logged with a debug level.
 */
public class HttpServiceMonitor extends APollableTCPService
{
  /**
   * Constructor for monitoring a HTTP service, using the default timeout.
   * A query that cannot connect or fails to respond within the timeout
   * is taken as an indication that the service is DOWN.
   *
   * @param url         Where the HTTP service lives; must use the http protocol
   * @param serviceName A descriptive name to use in the logs
   */
  public HttpServiceMonitor(URL url, String serviceName)
  {
    this(url, serviceName, DEFAULT_TIMEOUT);
  }

  /**
   * Constructor for monitoring a HTTP service.  A query that cannot connect or fails to respond
   * within {@code timeoutMs} milliseconds is taken as an indication that the service is DOWN.
   *
   * @param url         Where the HTTP service lives; must use the http protocol
   * @param serviceName A descriptive name to use in the logs
   * @param timeoutMs   The timeout in milliseconds
   */
  public HttpServiceMonitor(URL url, String serviceName, int timeoutMs)
  {
    this(url, serviceName, timeoutMs, HttpClients.createMinimal());
  }

  /**
   * Constructor for monitoring a HTTP service.  A query that cannot connect or fails to respond
   * within {@code timeoutMs} milliseconds is taken as an indication that the service is DOWN.
   *
   * @param url         Where the HTTP service lives; must use the http protocol
   * @param serviceName A descriptive name to use in the logs
   * @param timeoutMs   The timeout in milliseconds
   * @param httpClient  The HttpClient object to use to request HTTP resources
   */
  public HttpServiceMonitor(URL url, String serviceName, int timeoutMs, HttpClient httpClient)
  {
    // The null check sits in getHostFromUrl because nothing may run before the super call. A null
    // url therefore fails with NullArgumentException before url.getPort() runs. getPort() gives -1
    // when the URL has no explicit port.
    super(getHostFromUrl(url), url.getPort(), serviceName);

    // Only plain http is accepted. Any other protocol, https included, throws here, after the
    // superclass constructor has already run.
    if (!url.getProtocol().equals("http"))
    {
      throw new IllegalArgumentException("url must use http in HttpServiceMonitor.HttpServiceMonitor() (protocol was " + url.getProtocol() + ")");
    }

    if (serviceName == null)
    {
      throw new NullArgumentException("serviceName");
    }

    IStatusFactory<HttpStatusContext,Status> statusFactory = (ctx,ex) ->
        {
            // A null exception means a response arrived. The status code is only logged and never
            // changes the result, so a 404 or 500 still counts as UP.
            if (ex == null)
            {
              StatusLine status = ctx.getResponse().getStatusLine();
              int statusCode = status.getStatusCode();
              s_logger.debug(String.format("HTTP %d from %s", statusCode, url));
              return Status.UP;
            }

            // Every failed request raises the inherited error count and is logged as an error.
            ++this.m_errorCount;
            logError(String.format("IOException connecting to HTTP server at %s", url), s_logger, ex);
            return Status.DOWN;
        };

    // The lambda captures url and this monitor, so its logs and error count belong to this
    // instance.
    m_statusMonitor = new HttpStatusMonitor(statusFactory, url, timeoutMs, httpClient);
  }

  @Override
  public Status getState()
  {
    return m_statusMonitor.getStatus();
  }



  private static String getHostFromUrl(URL url)
  {
    if (url == null)
    {
      throw new NullArgumentException("url");
    }

    return url.getHost();
  }


  private final IStatusMonitor<Status> m_statusMonitor;


  private static Logger s_logger = LoggerFactory.getLogger(HttpServiceMonitor.class);


  /**
   * Used by the two-argument constructor.
   */
  public static final int DEFAULT_TIMEOUT = 3 * 1000;   // 3 seconds
}

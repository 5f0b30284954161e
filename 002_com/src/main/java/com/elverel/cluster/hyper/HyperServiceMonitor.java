package com.elverel.cluster.hyper;

import com.elverel.cluster.notification.APollableTCPService;
import com.elverel.cluster.notification.Status;
import com.elverel.service.status.IStatusFactory;
import com.elverel.service.status.IStatusMonitor;
import com.elverel.service.status.TcpStatusContext;
import com.elverel.service.status.TcpStatusMonitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for monitoring a hyper service by opening a TCP connection to it.
 * A failed connection is counted as an error and logged.
 *
 * If debug logging is enabled, all successful checks for service status are logged with a debug level.
 */
public class HyperServiceMonitor extends APollableTCPService
{
  /**
   * Constructor for monitoring a Hyper service. For each query, if a connection cannot be made
   * within {@code connectTimeout} milliseconds then the query is deemed a failure.
   *
   * @param hostName       The host name of the Hyper machine.
   * @param port           The port Hyper is listening on.
   * @param serviceName    The name of the service; this is used only in logging output.
   * @param connectTimeout timeout when trying to connect (in milliseconds)
   */
  public HyperServiceMonitor(String hostName, int port, String serviceName, int connectTimeout)
  {
    super(hostName, port, serviceName);

    // One Factory is created per monitor. It is an inner class so it can read this monitor's
    // m_host and m_port and update its m_errorCount.
    m_statusMonitor = new TcpStatusMonitor<>(new Factory(), hostName, port, connectTimeout);
  }

  @Override
  public Status getState()
  {
    return m_statusMonitor.getStatus();
  }

  /** Create instances of the {@code Status} class representing the current state of the service for the {@link TcpStatusMonitor} */
  private final class Factory implements IStatusFactory<TcpStatusContext, Status>
  {
    @Override
    public Status createStatus(TcpStatusContext ctx, Exception ex)
    {
      // Only ctx.connected() decides UP or DOWN; ex is used only in the error log.
      if (ctx.connected())
      {
        s_logger.debug("Successful connection to hyper on " + m_host + ":" + m_port);
        return Status.UP;
      }

      // Each failed connection raises the inherited error count and is logged at error level.
      ++m_errorCount;
      String msg = "Hyper connection error to " + m_host + ":" + m_port;
      logError(msg, s_logger, ex);
      return Status.DOWN;
    }
  }

  private static Logger s_logger = LoggerFactory.getLogger(HyperServiceMonitor.class);

  private final IStatusMonitor<Status> m_statusMonitor;
}

package com.elverel.service.thrift;

import com.google.common.base.Throwables;

import java.net.ConnectException;
import java.net.Socket;
import java.time.Duration;

import org.apache.thrift.TConfiguration;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A variant of TSocket which will optionally attempt to reconnect on failure
 * to connect.
 */
public class TSocketWithRetry extends TSocket {
  private static final Logger LOGGER = LoggerFactory.getLogger(TSocketWithRetry.class);
  private static final int    DEFAULT_RETRY_COUNT = 60;
  private static final Duration DEFAULT_RETRY_DELAY = Duration.ofSeconds(5);
  private int                 m_retryCount;
  private Duration m_retryDelay;

  /** The host we are connecting to. */
  private final String 				m_host;
  /** The port we are connecting to. */
  private final int 					m_port;

  /**
   * Constructor taking an already-open socket.  This simply passes through
   * to TSocket#TSocket(Socket).
   *
   * @param socket  the socket
   */
  public TSocketWithRetry(Socket socket)
      throws TTransportException {
    super(socket);
    // The host is kept as the numeric address, so log lines from this constructor show an IP
    // rather than a name.
    m_host = socket.getInetAddress().getHostAddress();
    m_port = socket.getPort();
    setRetry(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_DELAY);
  }

  /**
   * Constructor taking host name and port number.  This simply passes through
   * to TSocket#TSocket(String, int).
   * @param host  name of the host to connect to
   * @param port  port number to connect to
   */
  public TSocketWithRetry(String host, int port)
      throws TTransportException {
    super(host, port);
    m_host = host;
    m_port = port;
    setRetry(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_DELAY);
  }

  /**
   * Constructor taking host name, port number and timeout.
   * @param host  name of the host to connect to
   * @param port  port number to connect to
   * @param timeout  time-out in msecs for connecting, or 0 for indefinite
   */
  public TSocketWithRetry(String host, int port, int timeout)
      throws TTransportException {
    this(host, port, timeout, DEFAULT_RETRY_COUNT, DEFAULT_RETRY_DELAY);
  }

  /**
   * Constructor using separate socket and connection timeouts.
   *
   * @param host  name of the host to connect to
   * @param port  port number to connect to
   * @param socketTimeout  time-out in msecs for socket I/O timeout, or 0 for infinite
   * @param connectionTimeout  time-out in msecs for connecting, or 0 for infinite
   */
  public TSocketWithRetry(String host, int port, int socketTimeout, int connectionTimeout)
      throws TTransportException {
    this(host, port, socketTimeout, connectionTimeout, DEFAULT_RETRY_COUNT, DEFAULT_RETRY_DELAY);
  }

  /**
   * Constructor taking host name, port number, timeout, retry count and retry delay. This simply
   * passes through to TSocket#TSocket(TConfiguration, String, int, int)
   */
  public TSocketWithRetry(String host, int port, int timeout, int retryCount, Duration retryDelay)
      throws TTransportException {
    super(new TConfiguration(), host, port, timeout);
    m_host = host;
    m_port = port;
    setRetry(retryCount, retryDelay);
  }

  /**
   * Constructor taking host name, port number, timeouts, retry count and retry delay. This simply
   * passes through to TSocket#TSocket(TConfiguration, String, int, int, int)
   */
  public TSocketWithRetry(String host, int port, int socketTimeout, int connectionTimeout, int retryCount, Duration retryDelay)
          throws TTransportException {
    super(new TConfiguration(), host, port, socketTimeout, connectionTimeout);
    m_host = host;
    m_port = port;
    setRetry(retryCount, retryDelay);
  }
  /**
   * Sets the retry amount, the number of times to attempt a connection, and the
   * delay between attempts.  By default these are 60 and 5 seconds.
   *
   * @param retryCount  the number of times to retry connecting, 0 to not retry
   * @param retryDelay  the delay between connection retries
   */
  public void setRetry(int retryCount, Duration retryDelay) {
    m_retryCount = retryCount;
    // A null delay is not rejected here. It fails only when the first retry logs or sleeps.
    m_retryDelay = retryDelay;
  }

  /**
   * Overrides TSocket#open() to attempt more than one connection, as
   * specified with setRetry().
   */
  @Override
  public void open()
      throws TTransportException {
    TTransportException lastEx = null;
    // attempt counts tries from 0, and retryCount is the total number of tries, not extra retries.
    // With the defaults that is at most 60 tries and 59 sleeps, about 295 s of waiting. A count of
    // 0 or 1 gives one try and no sleep.
    for ( int attempt = 0; ; attempt++ ) {
      try {
        LOGGER.info("Attempting connection to {}:{}", m_host, m_port);
        super.open();
        LOGGER.info("Connected to {}:{}", m_host, m_port);
        return;
      } catch ( TTransportException ex ) {
        lastEx = ex;
        // Only a failure caused by ConnectException is retried. Any other transport failure is
        // thrown at once, without waiting.
        if ( ex.getCause() != null && ex.getCause() instanceof ConnectException ) {
          // Wait...
          if ( attempt + 1 < m_retryCount ) {
            // getSeconds truncates, so a delay under one second is logged as 0 secs.
            LOGGER.warn("Failed to connect to {}:{}, retrying after {} secs", m_host, m_port, m_retryDelay.getSeconds());
            wait(ex);
          }
          // After a sleep this is false, so the loop tries again. It is true only once the tries
          // are used up, and then the last failure is rethrown.
          if (attempt + 1 >= m_retryCount) {
            LOGGER.error("Gave up trying to connect to {}:{}", m_host, m_port);
            throw lastEx;
          }
        } else {
          throw ex;
        }
      }
    }
  }

  /**
   * Waits between connection attempts.
   */
  private void wait(Exception lastEx) {
    try {
      Thread.sleep(m_retryDelay.toMillis());
    } catch (InterruptedException e) {
      LOGGER.error("Connection retry to {}:{} was interrupted", m_host, m_port);
      e.addSuppressed(lastEx);
      // An interrupt ends the retrying: the InterruptedException is rethrown wrapped in a
      // RuntimeException, with the connection failure attached as suppressed.
      Throwables.propagate(e);
    }
  }

  @Override
  public void close() {
    LOGGER.info("Closing connection to {}:{}", m_host, m_port);
    super.close();
  }
}

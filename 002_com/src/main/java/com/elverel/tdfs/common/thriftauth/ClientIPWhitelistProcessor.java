package com.elverel.tdfs.common.thriftauth;

import com.google.common.base.Preconditions;

import java.net.InetAddress;
import java.util.Set;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class that filters whether calls to thrift interface are from trusted ips.
 */
public class ClientIPWhitelistProcessor implements TProcessor {
  private static final Logger LOGGER = LoggerFactory.getLogger(ClientIPWhitelistProcessor.class);
  private final TProcessor m_processor;
  private final WorkerIPAddresses m_workerIPAddresses;

  /**
   * Constructor for our IP filter.
   *
   * @param processor Underlying thrift processor.
   * @param workerIPAddresses The set of IP addresses of the workers in the pool.
   */
  public ClientIPWhitelistProcessor(TProcessor processor, WorkerIPAddresses workerIPAddresses) {
    Preconditions.checkArgument(processor != null, "processor is null");
    Preconditions.checkArgument(workerIPAddresses != null, "workerIPAddresses is null");
    m_processor = processor;
    m_workerIPAddresses = workerIPAddresses;
  }

  /**
   * Constructor for an IP filter over a fixed set of addresses.
   */
  public ClientIPWhitelistProcessor(TProcessor processor, Set<InetAddress> workerAddresses) {
    this(processor, new WorkerIPAddresses(workerAddresses));
  }

  /**
   * Checks that the client IP is in our whitelist.
   *
   * @param in Protocol input stream.
   * @param out Protocol output stream.
   * @throws TException Thrown if the client is not allowed or the underlying processor fails.
   */
  @Override
  public void process(TProtocol in, TProtocol out) throws TException {

    // This check runs first, so a call made during startup fails with the not-populated error
    // rather than as an unauthorized client.
    if (!m_workerIPAddresses.isPopulated()) {
      // Reject calls until the whitelist has been populated.
      String notPopulatedMsg = "Whitelist not populated yet. This may happen during startup.";
      LOGGER.info(notPopulatedMsg);
      throw new TApplicationException(5, notPopulatedMsg);
    }

    TTransport t = in.getTransport();
    // Only socket transports expose a peer address. Any other transport yields null, which is
    // rejected below, so wrapping a non-socket transport rejects every call.
    InetAddress clientAddr = t instanceof TSocket ? ((TSocket) t).getSocket().getInetAddress() : null;

    Set<InetAddress> ips = m_workerIPAddresses.getIps();

    // The call is rejected before the wrapped processor reads anything from the input protocol.
    if (clientAddr == null || !ips.contains(clientAddr)) {
      TApplicationException e = new TApplicationException(10, "Unauthorized client IP " + clientAddr);
      LOGGER.warn("", e);
      throw e;
    }

    // Reached only after both checks pass. Exceptions from the wrapped processor propagate
    // unchanged.
    m_processor.process(in, out);
  }
}

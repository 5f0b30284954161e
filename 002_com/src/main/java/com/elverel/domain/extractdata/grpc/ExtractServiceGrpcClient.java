/*
 * Spring component that builds a gRPC proxy for the extract service once, right after
 * construction, and hands it out through getService.
 */
package com.elverel.domain.extractdata.grpc;

import com.vallalor.grpc.clientbuilder.ProxyClientFactory;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtractServiceGrpcClient {
  private final Logger m_logger = LoggerFactory.getLogger(getClass());
  private final ProxyClientFactory m_clientFactory;

  /**
   * Stays null until init has run, and getService returns it as is.
   */
  private IExtractServiceGrpc m_extractServiceGrpc;

  @Autowired
  public ExtractServiceGrpcClient(ProxyClientFactory proxyClientFactory) {
    m_clientFactory = proxyClientFactory;
  }

  /**
   * Init Extract Service gRPC client.
   */
  @PostConstruct
  public void init() {
    try {
      m_logger.info("Creating Extract Service gRPC client.");
      m_extractServiceGrpc = m_clientFactory.createClient(IExtractServiceGrpc.class);
    } catch (Throwable ex) {
      m_logger.error("Create Extract Service gRPC client has an error.", ex);
      // Rethrowing after logging makes the failure propagate out of init instead of leaving a bean
      // with no proxy.
      throw ex;
    }
  }

  public IExtractServiceGrpc getService() {
    return m_extractServiceGrpc;
  }
}

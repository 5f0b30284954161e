/*
 * Spring component that wraps the extract service maintenance gRPC calls. init builds the proxy
 * once after construction. The two query methods then turn plain arguments into protobuf requests
 * and unwrap the responses. Both query methods go through the proxy field, so they must not be
 * called before init has completed.
 */
package com.elverel.domain.extractdata.grpc;

import com.google.protobuf.Empty;
import com.vallalor.extract.extractservice.maintenance.v1.ExtractServiceMaintenanceProtobuf;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;

import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtractServiceMaintenanceGrpcClient {
  private final Logger m_logger = LoggerFactory.getLogger(getClass());
  private final ProxyClientFactory m_clientFactory;

  private IExtractServiceMaintenanceGrpc m_extractServiceMaintenanceGrpc;

  @Autowired
  public ExtractServiceMaintenanceGrpcClient(ProxyClientFactory proxyClientFactory) {
    m_clientFactory = proxyClientFactory;
  }

  /**
   * Init Extract Service Maintenance gRPC client.
   */
  @PostConstruct
  public void init() {
    try {
      m_logger.info("Creating Extract Service Maintenance gRPC client.");
      m_extractServiceMaintenanceGrpc = m_clientFactory.createClient(IExtractServiceMaintenanceGrpc.class);
    } catch (Throwable ex) {
      m_logger.error("Create Extract Service Maintenance gRPC client has an error.", ex);
      // Rethrowing after logging lets the failure propagate out of init rather than leaving the
      // proxy field null.
      throw ex;
    }
  }

  /**
   * Get extract result starting ID.
   */
  public long getExtractResultStartingId() {

    // The starting-id call takes no arguments, so the shared default Empty message serves as its
    // request.
    Empty request = Empty.getDefaultInstance();
    ExtractServiceMaintenanceProtobuf.GetStartingResultIdResponse response = m_extractServiceMaintenanceGrpc.getStartingResultId(request);
    return response.getStartingId();
  }

  /**
   * Get SOS data IDs paged with site info.
   * 
   * @param startingId the starting ID.
   * @param pageSize the page size.
   */
  public List<ExtractServiceMaintenanceProtobuf.ResultData> getSosDataIdsPagedWithSiteInfo(long startingId, int pageSize) {
    m_logger.debug("Getting sos data ids, starting id: {}, page size: {}", startingId, pageSize);

    // Both values are sent as given, with no check here on their range or sign.
    ExtractServiceMaintenanceProtobuf.GetResultDataRequest request = ExtractServiceMaintenanceProtobuf.GetResultDataRequest.newBuilder()
        .setStartingId(startingId)
        .setPageSize(pageSize)
        .build();

    ExtractServiceMaintenanceProtobuf.GetResultDataResponse response = m_extractServiceMaintenanceGrpc.getResultData(request);
    m_logger.debug("Get sos data ids with starting id: {}, page size: {} got {} records", startingId, pageSize, response.getItemsCount());
    // Protobuf list getters return an unmodifiable list, so callers that need to edit the page
    // must copy it first.
    return response.getItemsList();
  }
}

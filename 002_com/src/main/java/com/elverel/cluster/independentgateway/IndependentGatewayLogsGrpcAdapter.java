/*
 * Receives gzipped log files from standalone gateways over gRPC and replays each line into a local
 * logger named after the file and the gateway. Configuration read once after construction supplies
 * the expected auth token and the set of allowed gateway IDs. sendLogs checks the token first,
 * then the ID, and only then decompresses and writes the lines. Every outcome goes through the
 * response observer: an error status on a failed check or processing error, otherwise one empty
 * response followed by completion.
 */
package com.elverel.cluster.independentgateway;

import com.google.protobuf.ByteString;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.standalonegateway.v1.GatewayLogsServiceGrpc;
import com.vallalor.standalonegateway.v1.GatewayLogsServiceProtobuf.GatewayLogsMessage;
import com.vallalor.standalonegateway.v1.GatewayLogsServiceProtobuf.GatewayLogsSendLogsResponse;

import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IndependentGatewayLogsGrpcAdapter extends GatewayLogsServiceGrpc.GatewayLogsServiceImplBase
{
  private final static Logger S_LOGGER = LoggerFactory.getLogger(IndependentGatewayLogsGrpcAdapter.class);
  private static final String GATEWAY_TSIG_LOGS_SESSION_TOKEN = "gateway.tsig.logs.session_token";
  private static final String TSIG_GATEWAYS_IDS = "gateway.tsig.gateways_ids";
  private static final String LOGGER_PREFIX = "gateway";

  private final IAppConfig m_app;
  /**
   * Both fields are filled by run(), which must complete before sendLogs is called.
   */
  private String m_authTokenFromConfig;
  private Set<String> m_gatewaysIDsSet;

  @Autowired
  public IndependentGatewayLogsGrpcAdapter(IAppConfig app)
  {
    m_app = app;
  }

  @PostConstruct
  public void run()
  {
    m_authTokenFromConfig = m_app.getString(GATEWAY_TSIG_LOGS_SESSION_TOKEN);
    // IDs are lowercased in idsToList, so membership checks on this set ignore case once the
    // request ID is lowercased too.
    m_gatewaysIDsSet = new HashSet<>(idsToList(m_app.getString(TSIG_GATEWAYS_IDS)));
    S_LOGGER.info("Independent Gateway Logs Service started");
  }

  private List<String> idsToList(String ids)
  {
    // For "[GW-A, gw-b]" the brackets are stripped, the text is split on commas, and each part is
    // trimmed and lowercased, giving ["gw-a", "gw-b"]. A string of length 0 or 1 yields an empty
    // list, and then every request fails checkInstanceId.
    if (ids.length() > 1)
    {
      if (ids.startsWith("["))
      {
        ids = ids.substring(1, ids.length() -1);
      }
      String[] values = ids.split(",");
      return Arrays.stream(values).map(String::trim).map(String::toLowerCase).collect(Collectors.toList());
    }
    return Collections.emptyList();
  }

  public void sendLogs(GatewayLogsMessage request, StreamObserver<GatewayLogsSendLogsResponse> responseObserver)
  {
    S_LOGGER.info("Received {} logs from {}", request.getLogsFileName(), request.getStandaloneGatewayId());

    // The token is checked before the ID, so an unauthenticated caller gets UNAUTHENTICATED
    // whatever ID it sends.
    Optional<Status> err = checkAuthToken(request);
    if (err.isPresent())
    {
      S_LOGGER.warn("Authentication failed");
      responseObserver.onError(err.get().asRuntimeException());
      return;
    }

    err = checkInstanceId(request);
    if (err.isPresent())
    {
      S_LOGGER.warn("Instance ID doesn't match with the configuration. id =" + request.getStandaloneGatewayId());
      responseObserver.onError(err.get().asRuntimeException());
      return;
    }

    try
    {
      // Any exception, including a corrupt gzip stream, reaches the client only as INTERNAL with
      // no detail. Lines read before the failure remain logged.
      processLogs(request);
    }
    catch (Exception ex)
    {
      S_LOGGER.error("Failed write logs", ex);
      responseObserver.onError(Status.INTERNAL.asRuntimeException());
      return;
    }

    // A unary call needs exactly one onNext followed by onCompleted, in that order.
    responseObserver.onNext(GatewayLogsSendLogsResponse.newBuilder().build());
    responseObserver.onCompleted();
  }

  private void processLogs(GatewayLogsMessage request) throws IOException
  {
    ByteString gzippedLogs = request.getLogs();
    // An empty payload counts as success, and no logger is created.
    if (gzippedLogs.isEmpty())
    {
      return;
    }

    Logger logger = getLogger(request);
    // The payload is decompressed in memory, decoded as UTF-8 and read line by line.
    // try-with-resources closes both streams even when reading fails.
    try (GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(gzippedLogs.toByteArray())); BufferedReader br = new BufferedReader(new InputStreamReader(gis, StandardCharsets.UTF_8)))
    {
      String line = null;
      while ((line = br.readLine()) != null)
      {
        // Each line is logged as a single info message, so the logging configuration for this
        // logger name decides where the gateway's lines end up.
        logger.info(line);
      }
    }
  }

  private Logger getLogger(GatewayLogsMessage request)
  {

    // For example, file "access.log" from gateway "GW1" gives "gateway_access.log_GW1", which is
    // then lowercased to "gateway_access.log_gw1".
    String loggerName = String.join( "_", LOGGER_PREFIX , request.getLogsFileName(), request.getStandaloneGatewayId());
    return LoggerFactory.getLogger(loggerName.toLowerCase());
  }

  private Optional<Status> checkAuthToken(GatewayLogsMessage request)
  {
    String authTokenFromRequest = request.getAuthToken();
    // A blank token and a wrong token both produce UNAUTHENTICATED and differ only in the
    // description.
    if (StringUtils.isBlank(authTokenFromRequest))
    {
      return Optional.of(Status.UNAUTHENTICATED
        .withDescription("Auth token is empty or null"));
    }

    // The comparison is exact and case-sensitive against the configured token.
    if (!authTokenFromRequest.equals(m_authTokenFromConfig))
    {
      return Optional.of(Status.UNAUTHENTICATED
        .withDescription("Auth token is not valid"));
    }
    return Optional.empty();
  }

  private Optional<Status> checkInstanceId(GatewayLogsMessage request)
  {
    // Lowercasing the request ID matches the lowercased configured IDs, so "GW1" and "gw1" are
    // treated alike.
    String gatewayId = request.getStandaloneGatewayId().toLowerCase();
    return m_gatewaysIDsSet.contains(gatewayId) ? Optional.empty() : Optional.of(Status.INVALID_ARGUMENT
      .withDescription("Instance ID doesn't match with the configuration"));
  }
}

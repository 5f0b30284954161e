/*
 * Wraps calls to a remote metrics gateway over gRPC. Most public methods build a protobuf request
 * from their arguments, turn the authenticated user into a ProtobufActor inside a Callable, and
 * run it through the shared request helper, which maps gRPC failures to domain exceptions: status
 * UNAVAILABLE becomes ServiceUnavailableException, and every other failure becomes
 * MetricServiceException with METRIC_SERVICE_REQUEST_FAILED. The multi-metric data point stream
 * takes a separate path: it drains the server stream into a list and retries on gRPC errors before
 * mapping the last one the same way. The service keeps no mutable state beyond its injected
 * collaborators, so calls are independent of one another.
 */
package com.elverel.domain.content.metrics.service;

import static com.elverel.domain.content.metrics.util.MetricsEdgeActorFactory.createActorFromAuthenticatedUser;
import static io.grpc.Status.UNAVAILABLE;

import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.metrics.datatable.v1.DataTable;
import com.vallalor.metrics.edge.p4.BatchDeleteMetricsRequest;
import com.vallalor.metrics.edge.p4.BatchGetMetricsRequest;
import com.vallalor.metrics.edge.p4.BatchGetMetricsResponse;
import com.vallalor.metrics.edge.p4.BatchGetMetricsWithSummariesRequest;
import com.vallalor.metrics.edge.p4.BatchGetMetricsWithSummariesResponse;
import com.vallalor.metrics.edge.p4.CreateMetricRequest;
import com.vallalor.metrics.edge.p4.CreateMetricSnapshotRequest;
import com.vallalor.metrics.edge.p4.DeleteAllMetricsOnSiteRequest;
import com.vallalor.metrics.edge.p4.DeleteMetricRequest;
import com.vallalor.metrics.edge.p4.GetMetricDataPointsRequest;
import com.vallalor.metrics.edge.p4.GetMetricDataPointsResponse;
import com.vallalor.metrics.edge.p4.GetMetricDataPointsStreamRequest;
import com.vallalor.metrics.edge.p4.GetMetricDataPointsStreamResponse;
import com.vallalor.metrics.edge.p4.HostDefinition;
import com.vallalor.metrics.edge.p4.Metric;
import com.vallalor.metrics.edge.p4.QueryJson;
import com.vallalor.metrics.edge.p4.TokenAuthenticityRequest;
import com.vallalor.metrics.edge.p4.TokenAuthenticityResponse;
import com.vallalor.metrics.gateway.p4.IMetricsGateway;
import com.vallalor.utils.assertions.ObjectAssertions;
import com.vallalor.utils.preconditions.IterablePreconditions;
import com.vallalor.utils.preconditions.ObjectPreconditions;
import com.vallalor.utils.preconditions.StringPreconditions;
import com.elverel.domain.content.metrics.exceptions.MetricServiceException;
import com.elverel.domain.content.metrics.exceptions.errorcodes.MetricErrorCode;
import com.elverel.domain.content.metrics.util.MetricsHostDefinitionFactory;
import com.elverel.domain.content.metrics.workers.MetricUtils;
import com.elverel.domain.exceptions.ServiceUnavailableException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import io.grpc.StatusRuntimeException;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MetricGatewayService
{
    protected static final Logger LOGGER = LoggerFactory.getLogger(MetricGatewayService.class);
    /**
     * Total attempts for the streaming data point fetch, counting the first call; with 5, the
     * gateway is called at most five times before the last error is mapped.
     */
    private static final int MAX_CALL_TRIES = 5;

    private final IMetricsGateway m_metricsGateway;
    private final IFeatureActivationService m_featureActivationService;
    /**
     * Supplies the HostDefinition when a caller creates a metric without giving one.
     */
    private final MetricsHostDefinitionFactory m_hostFactory;

    @Autowired
    public MetricGatewayService(IMetricsGateway metricsGateway, IFeatureActivationService featureActivationService, MetricsHostDefinitionFactory hostFactory)
    {
        m_metricsGateway = metricsGateway;
        m_featureActivationService = featureActivationService;
        m_hostFactory = hostFactory;
    }

    /**
     * Create a metric. Autogenerates the HostDefinition.
     *
     * @param authenticatedUser
     * @param siteLuid
     * @param siteUrlNamespace
     * @param metricLuid
     * @param metricDefinition base64 encoded
     * @return metric
     */
    public Metric createMetric(IAuthenticatedUser authenticatedUser, String siteLuid, String siteUrlNamespace, String metricLuid, String metricDefinition)
    {
        // A new host definition is requested from the factory on each call and then passed to the
        // full overload.
        return createMetric(authenticatedUser, siteLuid, siteUrlNamespace, m_hostFactory.createHostDefinition(), metricLuid, metricDefinition);
    }

    /**
     * Create a metric
     *
     * @param authenticatedUser
     * @param siteLuid
     * @param siteUrlNamespace
     * @param hostDefinition
     * @param metricLuid
     * @param metricDefinition base64 encoded
     * @return metric
     */
    public Metric createMetric(IAuthenticatedUser authenticatedUser, String siteLuid, String siteUrlNamespace, HostDefinition hostDefinition, String metricLuid, String metricDefinition)
    {
        LOGGER.info("Provided Definition: " + metricDefinition);
        CreateMetricRequest createMetricRequest =
                CreateMetricRequest.newBuilder()
                                   .setMetricLuid(metricLuid)
                                   .setSiteLuid(siteLuid)
                                   .setMetricDefinitionBase64(metricDefinition)
                                   .setSiteUrlNamespace(siteUrlNamespace)
                                   .setHostDefinition(hostDefinition)
                                   .build();

        // The actor is built inside the Callable, so an exception thrown while converting the user
        // is caught and wrapped by request just like a gateway failure.
        return request(() -> m_metricsGateway.createMetric(createActorFromAuthenticatedUser(authenticatedUser), createMetricRequest));
    }

    public BatchGetMetricsWithSummariesResponse getMetricsWithSummaries(IAuthenticatedUser authenticatedUser, boolean includeDataTable, String siteLuid, Iterable<String> metricLuids)
    {
        // includeDataTable is copied straight into the request, so the gateway decides what a true
        // or false value returns.
        BatchGetMetricsWithSummariesRequest request =
                BatchGetMetricsWithSummariesRequest.newBuilder()
                                                   .addAllMetricLuids(metricLuids)
                                                   .setSiteLuid(siteLuid)
                                                   .setIncludeDatatable(includeDataTable)
                                                   .build();

        return request(() -> m_metricsGateway.getMetricsWithSummaries(createActorFromAuthenticatedUser(authenticatedUser), request));
    }

    public void deleteMetric(IAuthenticatedUser authenticatedUser, String siteLuid, String metricLuid)
    {
        DeleteMetricRequest request =
                DeleteMetricRequest.newBuilder()
                                   .setMetricLuid(metricLuid)
                                   .setSiteLuid(siteLuid)
                                   .build();

        // Callable must return a value, so void gateway calls return null here and the result is
        // discarded.
        request(() -> {
                      m_metricsGateway.deleteMetric(createActorFromAuthenticatedUser(
                              authenticatedUser), request);
                      return null;
                  });
    }

    public void deleteAllMetricsOnSite(IAuthenticatedUser authenticatedUser, String siteLuid)
    {
        DeleteAllMetricsOnSiteRequest request =
                DeleteAllMetricsOnSiteRequest.newBuilder()
                                             .setSiteLuid(siteLuid)
                                             .build();

        request(() -> {
                      m_metricsGateway.deleteAllMetricsOnSite(createActorFromAuthenticatedUser(
                              authenticatedUser), request);
                      return null;
                  });
    }

    public void batchDeleteMetrics(IAuthenticatedUser authenticatedUser, String siteLuid, Iterable<String> metricLuids)
    {
        BatchDeleteMetricsRequest request =
                BatchDeleteMetricsRequest.newBuilder()
                                         .addAllMetricLuids(metricLuids)
                                         .setSiteLuid(siteLuid)
                                         .build();

        request(() -> {
                      m_metricsGateway.batchDeleteMetrics(createActorFromAuthenticatedUser(
                              authenticatedUser), request);
                      return null;
                  });
    }

    public BatchGetMetricsResponse getMetrics(IAuthenticatedUser authenticatedUser, String siteLuid, Iterable<String> metricLuids)
    {
        // Only this method checks its arguments up front; these checks run outside request, so
        // their exceptions reach the caller unwrapped rather than as MetricServiceException.
        ObjectPreconditions.requireNotNull(authenticatedUser, "authenticatedUser");
        StringPreconditions.requireNotNullOrBlank(siteLuid, "siteLuid");
        IterablePreconditions.requireNotNullOrEmpty(metricLuids, "metricLuids");

        BatchGetMetricsRequest getMetricsRequest =
                BatchGetMetricsRequest.newBuilder()
                                      .addAllMetricLuids(metricLuids)
                                      .setSiteLuid(siteLuid)
                                      .build();

        return request(() -> m_metricsGateway.batchGetMetrics(createActorFromAuthenticatedUser(authenticatedUser), getMetricsRequest));
    }

    public GetMetricDataPointsResponse getMetricDataPoints(IAuthenticatedUser authenticatedUser, String siteLuid, String metricLuid, String query)
    {
        // The query string is placed in QueryJson as given; it is not parsed or validated here.
        GetMetricDataPointsRequest request =
                GetMetricDataPointsRequest.newBuilder()
                                          .setSiteLuid(siteLuid)
                                          .setMetricLuid(metricLuid)
                                          .setQuery(QueryJson.newBuilder().setJson(query))
                                          .build();

        return request(() -> m_metricsGateway.getMetricDataPoints(createActorFromAuthenticatedUser(authenticatedUser), request));
    }

    /**
     * This overload differs from the single-metric one by taking a List, and it uses the streaming
     * RPC with retries instead of request.
     */
    public Iterator<GetMetricDataPointsStreamResponse> getMetricDataPoints(IAuthenticatedUser authenticatedUser, String siteLuid, List<String> metricLuids, String query)
    {
        GetMetricDataPointsStreamRequest request =
                GetMetricDataPointsStreamRequest.newBuilder()
                                                .setSiteLuid(siteLuid)
                                                .addAllMetricLuids(metricLuids)
                                                .setQuery(QueryJson.newBuilder().setJson(query))
                                                .build();

        // The actor is built once, outside the retry loop, and the same actor is reused on every
        // attempt; a failure while building it is not caught here.
        ProtobufActor actor = createActorFromAuthenticatedUser(authenticatedUser);
        return getMetricDataPoints(actor, request, MAX_CALL_TRIES);
    }

    /**
     * Retries by recursion, with maxTries counting the attempts left including this one. Starting
     * at 5, a gRPC error leads to calls with 4, 3, 2 and 1; at 1 the remaining count is 0, so the
     * error is mapped and thrown.
     */
    private Iterator<GetMetricDataPointsStreamResponse> getMetricDataPoints(ProtobufActor actor, GetMetricDataPointsStreamRequest request, int maxTries)
    {
        try
        {
            // The whole stream is collected before returning, so an error raised while iterating
            // is caught below, the partial list is dropped, and the retry starts over. The caller
            // only ever receives a complete in-memory iterator.
            List<GetMetricDataPointsStreamResponse> responses = new ArrayList<>();
            Iterator<GetMetricDataPointsStreamResponse> iterator = m_metricsGateway.getMetricDataPointsStream(actor, request);
            while(iterator.hasNext())
            {
                responses.add(iterator.next());
            }
            return responses.iterator();
        }

        catch(StatusRuntimeException e)
        {
            int attemptsRemaining = maxTries - 1;
            if(attemptsRemaining > 0)
            {
                return getMetricDataPoints(actor, request, attemptsRemaining);
            }

            // The status is checked only once retries are used up; unlike request, the unavailable
            // case here also carries a ServerStatusInfo.
            if(e.getStatus().getCode() == UNAVAILABLE.getCode())
            {
                throw new ServiceUnavailableException(MetricErrorCode.METRIC_SERVICE_UNAVAILABLE,
                                                      "Couldn't contact the Metrics Gateway",
                                                      new ServerStatusInfo(new TableauErrorCode(1426373630),TableauErrorSource.System, TableauStatusCode.UNAVAILABLE),
                                                      e);
            }
            throw new MetricServiceException(MetricErrorCode.METRIC_SERVICE_REQUEST_FAILED, "Received a gRPC error from the Metrics Gateway", e);
        }
        catch(Exception e)
        {
            // Failures that are not StatusRuntimeException are not retried and fail on the first
            // attempt.
            throw new MetricServiceException(MetricErrorCode.METRIC_SERVICE_REQUEST_FAILED, "Received an error from the Metrics Gateway", e);
        }
    }

    public void publishSnapshot(IAuthenticatedUser authenticatedUser, String siteLuid, String metricLuid, DataTable dataTable, Date clientTimestamp)
    {
        // Both values are checked before the request is built, outside request, so a null is
        // reported directly rather than wrapped.
        ObjectPreconditions.requireNotNull(dataTable, "dataTable");
        ObjectPreconditions.requireNotNull(clientTimestamp, "clientTimestamp");

        CreateMetricSnapshotRequest request = CreateMetricSnapshotRequest.newBuilder()
                                                      .setSiteLuid(siteLuid)
                                                      .setMetricLuid(metricLuid)
                                                      .setClientTimestamp(MetricUtils.toProtoTime(Instant.ofEpochMilli(clientTimestamp.getTime())))
                                                      .setSnapshot(dataTable)
                                                      .setProcessKey("gateway-service")
                                                      .build();

        request(() -> {
                      ProtobufActor actor = createActorFromAuthenticatedUser(authenticatedUser);
                      ObjectAssertions.assertNotNull(actor, "actor");

                      m_metricsGateway.createMetricSnapshot(actor, request);
                      return null;
                  });
    }

    public boolean isTokenAuthentic(IAuthenticatedUser authenticatedUser, String token)
    {
        // A null, empty or whitespace-only token returns false without contacting the gateway.
        if(StringUtils.isBlank(token))
        {
            return false;
        }

        TokenAuthenticityRequest request = TokenAuthenticityRequest.newBuilder().setToken(token).build();
        TokenAuthenticityResponse resp = request(() -> {
            ProtobufActor actor = createActorFromAuthenticatedUser(authenticatedUser);
            return m_metricsGateway.checkTokenAuthenticity(actor, request);
        });

        // A gateway failure surfaces as an exception from request and not as false; only an
        // explicit non-authentic answer reaches this branch.
        if(!resp.getIsAuthentic())
        {
            // only the part before the last '.' is logged
            LOGGER.debug("Token {} is not authentic: {}", token.substring(0, Math.max(token.lastIndexOf("."), 0)), resp.getErrorMessage());
        }
        return resp.getIsAuthentic();
    }

    // ==================================================
    //  Private Methods
    // ==================================================
    private static <T> T request(Callable<T> request)
    {
        // Runs the Callable once with no retry. Callable.call declares Exception, so the final
        // catch also picks up checked exceptions and wraps them in MetricServiceException.
        try
        {
            return request.call();
        }
        catch(StatusRuntimeException e)
        {
            // Codes are compared instead of Status objects, because two Status values with the
            // same code but different descriptions or causes are not equal.
            if(e.getStatus().getCode() == UNAVAILABLE.getCode())
            {
                throw new ServiceUnavailableException(MetricErrorCode.METRIC_SERVICE_UNAVAILABLE,
                                                      "Couldn't contact the Metrics Gateway",
                                                      e);
            }
            throw new MetricServiceException(MetricErrorCode.METRIC_SERVICE_REQUEST_FAILED, "Received a gRPC error from the Metrics Gateway", e);
        }
        catch(Exception e)
        {
            throw new MetricServiceException(MetricErrorCode.METRIC_SERVICE_REQUEST_FAILED, "Received an error from the Metrics Gateway", e);
        }
    }
}

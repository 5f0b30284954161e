/*
 * Callers use this interface; GrpcMetricsGateway implements it and MetricsGatewayBuilder makes the
 * instances. Each method takes the actor the call is made for and one request message of the
 * metrics edge service, and returns that service's response message, or nothing for deletes and
 * snapshot creation.
 */
package com.vallalor.metrics.gateway.p4;

import com.vallalor.grpc.context.v1.ProtobufActor;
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
import com.vallalor.metrics.edge.p4.Metric;
import com.vallalor.metrics.edge.p4.TokenAuthenticityRequest;
import com.vallalor.metrics.edge.p4.TokenAuthenticityResponse;

import java.util.Iterator;

/**
 * The metrics services, called on behalf of an actor. Failures surface as gRPC
 * {@code StatusRuntimeException}s.
 */
public interface IMetricsGateway {

    Metric createMetric(ProtobufActor actor, CreateMetricRequest request);

    BatchGetMetricsResponse batchGetMetrics(ProtobufActor actor, BatchGetMetricsRequest request);

    /**
     * Backed by the service's batchGetMetricsWithSummaries RPC, despite the shorter name here.
     */
    BatchGetMetricsWithSummariesResponse getMetricsWithSummaries(ProtobufActor actor, BatchGetMetricsWithSummariesRequest request);

    /**
     * Returns nothing: whatever the service answers is not passed back to the caller.
     */
    void deleteMetric(ProtobufActor actor, DeleteMetricRequest request);

    void deleteAllMetricsOnSite(ProtobufActor actor, DeleteAllMetricsOnSiteRequest request);

    void batchDeleteMetrics(ProtobufActor actor, BatchDeleteMetricsRequest request);

    void createMetricSnapshot(ProtobufActor actor, CreateMetricSnapshotRequest request);

    GetMetricDataPointsResponse getMetricDataPoints(ProtobufActor actor, GetMetricDataPointsRequest request);

    /**
     * Responses arrive one by one as the iterator is advanced, and a failure can be thrown by the
     * iterator itself rather than by this method.
     */
    Iterator<GetMetricDataPointsStreamResponse> getMetricDataPointsStream(ProtobufActor actor, GetMetricDataPointsStreamRequest request);

    /**
     * Returns the service's answer as is; what the response holds is defined by
     * TokenAuthenticityResponse.
     */
    TokenAuthenticityResponse checkTokenAuthenticity(ProtobufActor actor, TokenAuthenticityRequest request);
}

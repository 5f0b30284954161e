/*
 * Each method wraps its one RPC in a lambda and passes it to call. That method gets a stub from
 * the supplier, attaches the actor context's client interceptor, and runs the RPC through
 * ActorV1Context.with(actor), so the RPC runs with that actor set. Methods declared void discard
 * the response. Runtime exceptions, such as gRPC status errors, reach the caller unchanged;
 * checked exceptions from the context's call are wrapped in IllegalStateException.
 */
package com.vallalor.metrics.gateway.p4;

import com.vallalor.grpc.context.v1.ActorV1Context;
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
import com.vallalor.metrics.edge.p4.MetricsEdgeServiceGrpc;
import com.vallalor.metrics.edge.p4.TokenAuthenticityRequest;
import com.vallalor.metrics.edge.p4.TokenAuthenticityResponse;

import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * {@link IMetricsGateway} over the metrics edge service's blocking stub. Each call takes a stub
 * from the supplier and sends the actor in the call's headers.
 */
final class GrpcMetricsGateway implements IMetricsGateway {
    /**
     * Called once for every RPC; for a gateway made by MetricsGatewayBuilder.GrpcBuilder it
     * returns the same stub each time.
     */
    private final Supplier<MetricsEdgeServiceGrpc.MetricsEdgeServiceBlockingStub> m_stubSupplier;

    GrpcMetricsGateway(Supplier<MetricsEdgeServiceGrpc.MetricsEdgeServiceBlockingStub> stubSupplier) {
        m_stubSupplier = stubSupplier;
    }

    /**
     * Shared path of every method: stub, interceptor, actor context, then exception handling, in
     * that order.
     */
    private <T> T call(ProtobufActor actor, Function<MetricsEdgeServiceGrpc.MetricsEdgeServiceBlockingStub, T> rpc) {
        // withInterceptors gives a new stub, so the supplier's stub is left without the
        // interceptor and it is not stacked on repeated calls.
        final MetricsEdgeServiceGrpc.MetricsEdgeServiceBlockingStub stub =
                m_stubSupplier.get().withInterceptors(ActorV1Context.clientInterceptor());
        // ActorV1Context.with(actor).call takes a Callable, so the RPC is adapted to one here.
        final Callable<T> callable = () -> rpc.apply(stub);
        try {
            return ActorV1Context.with(actor).call(callable);
        } catch (RuntimeException e) {
            // Rethrown as is, so callers still get gRPC status exceptions with their codes.
            throw e;
        } catch (Exception e) {
            // Only checked exceptions reach here; they are wrapped because the gateway methods
            // declare none.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Metric createMetric(ProtobufActor actor, CreateMetricRequest request) {
        return call(actor, stub -> stub.createMetric(request));
    }

    @Override
    public BatchGetMetricsResponse batchGetMetrics(ProtobufActor actor, BatchGetMetricsRequest request) {
        return call(actor, stub -> stub.batchGetMetrics(request));
    }

    @Override
    public BatchGetMetricsWithSummariesResponse getMetricsWithSummaries(ProtobufActor actor, BatchGetMetricsWithSummariesRequest request) {
        return call(actor, stub -> stub.batchGetMetricsWithSummaries(request));
    }

    @Override
    public void deleteMetric(ProtobufActor actor, DeleteMetricRequest request) {
        // The service's response is dropped here.
        call(actor, stub -> stub.deleteMetric(request));
    }

    @Override
    public void deleteAllMetricsOnSite(ProtobufActor actor, DeleteAllMetricsOnSiteRequest request) {
        call(actor, stub -> stub.deleteAllMetricsOnSite(request));
    }

    @Override
    public void batchDeleteMetrics(ProtobufActor actor, BatchDeleteMetricsRequest request) {
        call(actor, stub -> stub.batchDeleteMetrics(request));
    }

    @Override
    public void createMetricSnapshot(ProtobufActor actor, CreateMetricSnapshotRequest request) {
        call(actor, stub -> stub.createMetricSnapshot(request));
    }

    @Override
    public GetMetricDataPointsResponse getMetricDataPoints(ProtobufActor actor, GetMetricDataPointsRequest request) {
        return call(actor, stub -> stub.getMetricDataPoints(request));
    }

    @Override
    public Iterator<GetMetricDataPointsStreamResponse> getMetricDataPointsStream(ProtobufActor actor, GetMetricDataPointsStreamRequest request) {
        // The call is started inside the actor context, but responses are read later as the caller
        // iterates, so failures then come from the iterator, outside the handling in call.
        return call(actor, stub -> stub.getMetricDataPointsStream(request));
    }

    @Override
    public TokenAuthenticityResponse checkTokenAuthenticity(ProtobufActor actor, TokenAuthenticityRequest request) {
        return call(actor, stub -> stub.checkTokenAuthenticity(request));
    }
}

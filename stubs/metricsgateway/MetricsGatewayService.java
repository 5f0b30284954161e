package metricsgateway;

import com.google.protobuf.Empty;
import com.vallalor.metrics.edge.p4.BatchGetMetricsRequest;
import com.vallalor.metrics.edge.p4.BatchGetMetricsResponse;
import com.vallalor.metrics.edge.p4.CreateMetricRequest;
import com.vallalor.metrics.edge.p4.DeleteMetricRequest;
import com.vallalor.metrics.edge.p4.Metric;
import com.vallalor.metrics.edge.p4.MetricsEdgeServiceGrpc;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Stand-in for the metrics gateway, a service of the server's maker that can't be had here: the gRPC service
 * vallalor.metrics.edge.p4.MetricsEdgeService that vizportal's metric deletion reaches first
 * (domain/content/metrics/service/MetricGatewayService, found as service metricsgateway_service at the settings'
 * metricsgateway_service.host and metricsgateway_service.port), and the backgrounder's metric updates
 * (UpdateMetricsWorkerCommunicator) ask first. It holds no metric data: a metric's creation (the web client's
 * createMetricFromView) and deletion are answered done, a creation or batch get answers each metric with its luid and
 * site only (no definition); its other calls are not served (UNIMPLEMENTED).
 * Usage: java -cp ... metricsgateway.MetricsGatewayService PORT (loopback).
 */
public final class MetricsGatewayService extends MetricsEdgeServiceGrpc.MetricsEdgeServiceImplBase {

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0])).awaitTermination();
    }

    /** The service on 127.0.0.1:port, started. */
    public static Server start(int port) throws IOException {
        return NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port)).addService(new MetricsGatewayService()).build().start();
    }

    @Override
    public void createMetric(CreateMetricRequest request, StreamObserver<Metric> answer) {
        answer.onNext(Metric.newBuilder().setMetricLuid(request.getMetricLuid()).setSiteLuid(request.getSiteLuid()).build());
        answer.onCompleted();
    }

    @Override
    public void deleteMetric(DeleteMetricRequest request, StreamObserver<Empty> answer) {
        answer.onNext(Empty.getDefaultInstance());
        answer.onCompleted();
    }

    @Override
    public void batchGetMetrics(BatchGetMetricsRequest request, StreamObserver<BatchGetMetricsResponse> answer) {
        final BatchGetMetricsResponse.Builder metrics = BatchGetMetricsResponse.newBuilder();
        request.getMetricLuidsList().forEach(luid -> metrics.addMetrics(Metric.newBuilder().setMetricLuid(luid).setSiteLuid(request.getSiteLuid())));
        answer.onNext(metrics.build());
        answer.onCompleted();
    }
}

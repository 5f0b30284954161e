package com.vallalor.exportimport.metrics;

import com.vallalor.exportimport.IContentExporter;
import com.vallalor.exportimport.IExportableContentProvider;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.metrics.edge.p4.BatchGetMetricsWithSummariesRequest;
import com.vallalor.metrics.edge.p4.Metric;
import com.vallalor.metrics.gateway.p4.IMetricsGateway;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Exports a site's metrics, with their definitions and latest data, from the metrics services:
 * the {@link Metric} messages one after the other, each preceded by its length (protobuf's
 * delimited form). {@link MetricsContentImporter} reads this back.
 */
public class MetricsContentExporter implements IContentExporter {
    private final IMetricsGateway m_metricsGateway;
    private final IExportableContentProvider m_contentProvider;

    public MetricsContentExporter(IMetricsGateway metricsGateway, IExportableContentProvider contentProvider) {
        m_metricsGateway = metricsGateway;
        m_contentProvider = contentProvider;
    }

    @Override
    public InputStream export(String siteLuid) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final List<String> metricLuids = m_contentProvider.getExportableContent(siteLuid);
        if (!metricLuids.isEmpty()) {
            final BatchGetMetricsWithSummariesRequest request = BatchGetMetricsWithSummariesRequest.newBuilder()
                    .setSiteLuid(siteLuid)
                    .addAllMetricLuids(metricLuids)
                    .setIncludeDatatable(true)
                    .build();
            final ProtobufActor actor = ProtobufActor.newBuilder().setSiteLuid(siteLuid).build();
            for (Metric metric : m_metricsGateway.getMetricsWithSummaries(actor, request).getMetricsList()) {
                metric.writeDelimitedTo(out);
            }
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    /** The export is made in memory; nothing is left behind. */
    @Override
    public void cleanup(String siteLuid) {
    }
}

/*
 * Reads length-prefixed Metric messages from the stream until it ends. For each one it asks the
 * metrics gateway to create the metric, and then, when the message carries a data table, to create
 * a snapshot of it. Every call runs as an actor scoped to the target site, and each snapshot is
 * stamped with the current UTC time.
 */
package com.vallalor.exportimport.metrics;

import com.vallalor.exportimport.IContentImporter;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.metrics.edge.p4.CreateMetricRequest;
import com.vallalor.metrics.edge.p4.CreateMetricSnapshotRequest;
import com.vallalor.metrics.edge.p4.Metric;
import com.vallalor.metrics.gateway.p4.IMetricsGateway;

import java.io.IOException;
import java.io.InputStream;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.Instant;
import java.util.Base64;

/**
 * Imports into a site the metrics written by {@link MetricsContentExporter}: each metric is made
 * again under its luid with its definition, and its exported data is stored as its first snapshot.
 */
public class MetricsContentImporter implements IContentImporter {
    /**
     * Formats in UTC with nine fraction digits and a literal Z, so the instant keeps its full
     * nanosecond precision.
     */
    private static final DateTimeFormatter TIMESTAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.nnnnnnnnn'Z'").withZone(ZoneId.of("UTC"));

    private final IMetricsGateway m_metricsGateway;

    public MetricsContentImporter(IMetricsGateway metricsGateway) {
        m_metricsGateway = metricsGateway;
    }

    @Override
    public void importData(String siteLuid, InputStream data) throws IOException {
        final ProtobufActor actor = ProtobufActor.newBuilder().setSiteLuid(siteLuid).build();
        Metric metric;
        // parseDelimitedFrom gives null at a clean end of stream, which ends the loop. A stream
        // cut inside a message throws IOException instead, after the earlier metrics have already
        // been created.
        while ((metric = Metric.parseDelimitedFrom(data)) != null) {
            m_metricsGateway.createMetric(actor, CreateMetricRequest.newBuilder()
                    .setSiteLuid(siteLuid)
                    .setMetricLuid(metric.getMetricLuid())
                    .setMetricDefinitionBase64(Base64.getEncoder().encodeToString(metric.getDefinition().toByteArray()))
                    .build());
            // A metric exported without a data table gets only the create call.
            if (metric.hasDataTable()) {
                m_metricsGateway.createMetricSnapshot(actor, CreateMetricSnapshotRequest.newBuilder()
                        .setSiteLuid(siteLuid)
                        .setMetricLuid(metric.getMetricLuid())
                        .setClientTimestamp(TIMESTAMP.format(Instant.now()))
                        .setProcessKey("site-import")
                        .setSnapshot(metric.getDataTable())
                        .build());
            }
        }
    }
}

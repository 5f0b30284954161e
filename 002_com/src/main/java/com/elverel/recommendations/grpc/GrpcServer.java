/*
 * Starts the recommendations gRPC server once Spring has built this bean. The constructor receives
 * every service implementation through injection. grpcStart runs after construction, hands all of
 * those services to the server factory under the name recommendations, and starts the resulting
 * server. No reference to the server is kept after it starts.
 */
package com.elverel.recommendations.grpc;

import com.vallalor.datamonitoring.data.grpc.DataGrpcServiceV1;
import com.vallalor.datamonitoring.insight.grpc.InsightGrpcServiceV2;
import com.vallalor.datamonitoring.insight.grpc.ViewDataAvailableServiceV1;
import com.vallalor.datamonitoring.monitor.grpc.MonitoredSheetServiceV1;
import com.vallalor.grpc.channels.GrpcServerFactory;

import io.grpc.BindableService;
import io.grpc.Server;

import java.io.IOException;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class GrpcServer {
    private final Logger m_logger = LoggerFactory.getLogger(GrpcServer.class);

    /**
     * The factory builds the server object; this class starts it.
     */
    private final GrpcServerFactory m_serverFactory;
    private final DatasourceGrpcService m_datasourceGrpcService;
    private final DatasourceRelevanceGrpcService m_datasourceRelevanceGrpcService;
    private final DatasourceRelevanceFactorsGrpcService m_datasourceRelevanceFactorsGrpcService;
    private final DismissalGrpcService m_dismissalGrpcService;
    private final TableRelevanceGrpcService m_tableRelevanceGrpcService;
    private final VizRecommendationGrpcService m_vizRecommendationGrpcService;
    private final InsightGrpcServiceV2 m_insightGrpcServiceV2;
    private final RelatedViewRecommendationsGrpcService m_relatedViewRecommendationsGrpcService;
    private final ViewDataAvailableServiceV1 m_viewDataAvailableServiceV1;
    private final DataGrpcServiceV1 m_dataGrpcServiceV1;
    private final MonitoredSheetServiceV1 m_monitoredSheetsServiceV1;

    /**
     * Spring has to supply every argument. If any of these beans cannot be created, this bean
     * cannot be built, and the server is never started.
     */
    @Inject
    public GrpcServer(
            final GrpcServerFactory serverFactory,
            final DatasourceGrpcService datasourceGrpcService,
            final DatasourceRelevanceGrpcService datasourceRelevanceGrpcService,
            final DatasourceRelevanceFactorsGrpcService datasourceRelevanceFactorsGrpcService,
            final DismissalGrpcService dismissalGrpcService,
            final TableRelevanceGrpcService tableRelevanceGrpcService,
            final VizRecommendationGrpcService vizRecommendationGrpcService,
            final InsightGrpcServiceV2 insightGrpcServiceV2,
            final RelatedViewRecommendationsGrpcService relatedViewRecommendationsGrpcService,
            final ViewDataAvailableServiceV1 viewDataAvailableServiceV1,
            final DataGrpcServiceV1 dataGrpcServiceV1,
            final MonitoredSheetServiceV1 monitoredSheetsServiceV1
     ) {
        m_serverFactory = serverFactory;
        m_datasourceGrpcService = datasourceGrpcService;
        m_datasourceRelevanceGrpcService = datasourceRelevanceGrpcService;
        m_datasourceRelevanceFactorsGrpcService = datasourceRelevanceFactorsGrpcService;
        m_dismissalGrpcService = dismissalGrpcService;
        m_tableRelevanceGrpcService = tableRelevanceGrpcService;
        m_vizRecommendationGrpcService = vizRecommendationGrpcService;
        m_insightGrpcServiceV2 = insightGrpcServiceV2;
        m_relatedViewRecommendationsGrpcService = relatedViewRecommendationsGrpcService;
        m_viewDataAvailableServiceV1 = viewDataAvailableServiceV1;
        m_dataGrpcServiceV1 = dataGrpcServiceV1;
        m_monitoredSheetsServiceV1 = monitoredSheetsServiceV1;
    }

    /**
     * Runs once after injection. An IOException thrown here fails the bean's initialization.
     */
    @PostConstruct
    public void grpcStart() throws IOException {
        // Each element must be a BindableService. A service missing from this array is injected
        // but never served.
        final Server server = m_serverFactory.buildGrpcServer("recommendations",
                new BindableService[]{
                        m_datasourceGrpcService,
                        m_datasourceRelevanceGrpcService,
                        m_datasourceRelevanceFactorsGrpcService,
                        m_dismissalGrpcService,
                        m_tableRelevanceGrpcService,
                        m_vizRecommendationGrpcService,
                        m_insightGrpcServiceV2,
                        m_relatedViewRecommendationsGrpcService,
                        m_viewDataAvailableServiceV1,
                        m_dataGrpcServiceV1,
                        m_monitoredSheetsServiceV1
                }
        );

        // If the factory returns null, the start is skipped and nothing is logged.
        if (server != null) {
            try {
                server.start();
                // getPort is read after start, so it reports the port the server is bound to.
                m_logger.info("Recommendations gRPC server started on port " + server.getPort());
            } catch (IOException ioe) {
                // The failure is rethrown with a message that names this server, and the original
                // exception is kept as the cause.
                throw new IOException("Failed to start recommendations server", ioe);
            }
        }
    }
}

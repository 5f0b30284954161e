/*
 * Exposes datasource ranking over gRPC. The calling actor and the request's query-value map go to
 * the relevance service. The ranked list it returns is converted to its protobuf form and wrapped
 * in a single response.
 */
package com.elverel.recommendations.grpc;

import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.conversion.ConversionUtils;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.recommendations.RankedList;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceServiceGrpc;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceServiceOuterClass.GetDatasourceRelevanceRequest;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceServiceOuterClass.GetDatasourceRelevanceResponse;
import com.elverel.domain.recommendations.protobuf.RankedListOuterClass;
import com.elverel.recommendations.service.DatasourceRelevanceService;

import io.grpc.stub.StreamObserver;

import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Provides a gRPC interface to the datasource relevance service.
 *
 */
@Component
public class DatasourceRelevanceGrpcService extends DatasourceRelevanceServiceGrpc.DatasourceRelevanceServiceImplBase {

    private final DatasourceRelevanceService m_datasourceRelevanceService;
    /**
     * The factory is labelled recommendations and is used only to map exceptions caught in
     * getDatasourceRelevance.
     */
    private final StatusServerFactory m_statusServerFactory = new StatusServerFactory("recommendations");

    @Inject
    public DatasourceRelevanceGrpcService(final DatasourceRelevanceService datasourceService) {
        m_datasourceRelevanceService = datasourceService;
    }

    @Override
    public void getDatasourceRelevance(
            final GetDatasourceRelevanceRequest request,
            final StreamObserver<GetDatasourceRelevanceResponse> responseObserver
    ) {
        final IActor actor = ActorV1Context.get(request);
        // Protobuf map getters return an unmodifiable view, and the map is handed to the service
        // as is.
        final Map<String, String> queryValueMap = request.getQueryValueMapMap();
        // Any runtime exception from the service or the conversion is reported to the client
        // through onError, mapped to a status by the status factory.
        try {
            final RankedList rankedList = m_datasourceRelevanceService.getDatasourceRelevance(actor, queryValueMap);

            // The converter returns a general message type, so the cast to the protobuf RankedList
            // is needed to set it on the response.
            final RankedListOuterClass.RankedList rankedListProto = (RankedListOuterClass.RankedList) ConversionUtils.convertJavaToProtoBuf(rankedList);
            final GetDatasourceRelevanceResponse response = GetDatasourceRelevanceResponse
                    .newBuilder()
                    .setRankedList(rankedListProto)
                    .build();

            // onNext and onCompleted sit inside the try, so a failed conversion never sends a
            // partial response.
            responseObserver.onNext(response);
            responseObserver.onCompleted();
        } catch (final RuntimeException e) {
            // Only RuntimeException is caught here; an Error thrown by the service propagates out
            // of the method.
            responseObserver.onError(m_statusServerFactory.getProtoException("getDatasourceRelevance", e));
        }
    }
}

/*
 * Answers the viz recommendation gRPC call. The user id, user luid, site id and site luid come
 * from the caller's actor context. These fetch the user's recommendations from the service. The
 * response carries the model id and each viz converted with Viz::convertJavaToProtoBuf, in the
 * order the service returned them. Any throwable is mapped by the status factory and sent through
 * onError.
 */
package com.elverel.recommendations.grpc;

import com.google.common.base.Preconditions;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.recommendations.protobuf.VizRecServiceGrpc;
import com.elverel.domain.recommendations.protobuf.VizRecServiceOuterClass;
import com.elverel.domain.vizrecommendations.UserVizRecommendations;
import com.elverel.domain.vizrecommendations.Viz;
import com.elverel.recommendations.service.VizRecommendationService;

import io.grpc.stub.StreamObserver;

import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class VizRecommendationGrpcService extends VizRecServiceGrpc.VizRecServiceImplBase {

    private final VizRecommendationService m_vizRecommendationService;

    private static final Logger LOGGER = LoggerFactory.getLogger(VizRecommendationGrpcService.class);

    private final StatusServerFactory m_statusServerFactory;

    @Inject
    public VizRecommendationGrpcService(final VizRecommendationService vizRecommendationService) {
        m_vizRecommendationService = vizRecommendationService;
        m_statusServerFactory = new StatusServerFactory("recommendations");
    }

    @Override
    public void getVizRecs(VizRecServiceOuterClass.GetVizRecsRequest request, StreamObserver<VizRecServiceOuterClass.GetVizRecsResponse> responseObserver) {
        try {
            final IActor actor = ActorV1Context.get(request);
            // A null actor throws here, before logging or the service call, and ends up in
            // onError.
            Preconditions.checkNotNull(actor, "Received null actor");

            LOGGER.debug(
                    "Getting recommended vizzes. userId: {}, userLuid: {}, siteId: {}, siteLuid: {}.",
                    actor.getUserId(), actor.getUserLuid(), actor.getSiteId(), actor.getSiteLuid()
            );

            final UserVizRecommendations recs = m_vizRecommendationService.getVizRecommendations(
                    actor.getUserId(), actor.getUserLuid(), actor.getSiteId(), actor.getSiteLuid()
            );

            // Protobuf setters reject null, so a missing model id is sent as an empty string
            // instead of failing the call.
            final String modelId = recs.getModelId() == null ? "" : recs.getModelId();
            final VizRecServiceOuterClass.GetVizRecsResponse response = VizRecServiceOuterClass.GetVizRecsResponse.newBuilder()
                    .setModelId(modelId)
                    .addAllVizzes(recs.getVizRecs().stream()
                            .map(Viz::convertJavaToProtoBuf)
                            .collect(Collectors.toList())
                    )
                    .build();

            responseObserver.onNext(response);
            responseObserver.onCompleted();
        } catch (Throwable t) {
            // Errors as well as exceptions are caught here, so every failure in this handler is
            // reported as a gRPC status.
            responseObserver.onError(m_statusServerFactory.getProtoException("getVizRecs", t));
        }
    }
}

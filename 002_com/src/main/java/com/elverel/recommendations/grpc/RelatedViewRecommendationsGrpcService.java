/*
 * Answers the gRPC request for views related to one view. The site id comes from the caller's
 * actor context and the view id from the request. Both go to the related-view service, whose
 * predictions become a response holding the model id, the model creation time and each scored
 * view. When the service returns nothing, an empty response is sent instead. Any throwable raised
 * along the way is turned into a status exception by the status factory and passed to onError, so
 * failures reach the client instead of escaping the handler.
 */
package com.elverel.recommendations.grpc;

import com.google.common.base.Preconditions;
import com.google.protobuf.Timestamp;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.recommendations.protobuf.RelatedViewRecsServiceGrpc;
import com.elverel.domain.recommendations.protobuf.RelatedViewRecsServiceOuterClass;
import com.elverel.recommendations.ml.relatedviews.ViewViewPredictions;
import com.elverel.recommendations.service.RelatedViewRecommendationsService;

import io.grpc.stub.StreamObserver;

import java.util.Date;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class RelatedViewRecommendationsGrpcService extends RelatedViewRecsServiceGrpc.RelatedViewRecsServiceImplBase {
    private final RelatedViewRecommendationsService m_relatedViewRecommendationsService;

    private static final Logger LOGGER = LoggerFactory.getLogger(RelatedViewRecommendationsGrpcService.class);

    private final StatusServerFactory m_statusServerFactory;

    @Inject
    public RelatedViewRecommendationsGrpcService(final RelatedViewRecommendationsService relatedViewRecommendationsService) {
        m_relatedViewRecommendationsService = relatedViewRecommendationsService;
        // The name given here labels this service's status factory; the other two services in this
        // package pass "recommendations" instead.
        m_statusServerFactory = new StatusServerFactory("RelatedViewRecommendationsGrpcService");
    }

    @Override
    public void getRelatedViewRecs(RelatedViewRecsServiceOuterClass.GetRelatedViewRecsRequest request, StreamObserver<RelatedViewRecsServiceOuterClass.GetRelatedViewRecsResponse> responseObserver) {
        try {
            final IActor actor = ActorV1Context.get(request);
            // A missing actor fails fast here with a NullPointerException, which the catch below
            // reports through onError.
            Preconditions.checkNotNull(actor, "Received null actor");
            final int siteId = actor.getSiteId();
            final int viewId = request.getViewId();

            LOGGER.debug("Getting the list of related views. siteId: {}, viewId: {}.", siteId, viewId);

            final Optional<ViewViewPredictions> relatedViewRecsOptional = m_relatedViewRecommendationsService.getRelatedViewRecommendations(siteId, viewId);
            final RelatedViewRecsServiceOuterClass.GetRelatedViewRecsResponse response;

            // Each get() reads the same present Optional; the model id, creation date and
            // prediction list must all be non-null, or the resulting exception is reported as an
            // error.
            if (relatedViewRecsOptional.isPresent()) {
                response = RelatedViewRecsServiceOuterClass.GetRelatedViewRecsResponse.newBuilder()
                        .setModelId(relatedViewRecsOptional.get().getModelId().toString())
                        .setModelCreatedAt(convertDateToTimestamp(relatedViewRecsOptional.get().getModelCreatedAt()))
                        .addAllViews(relatedViewRecsOptional.get().getViewPredictions().stream().map(view -> RelatedViewRecsServiceOuterClass.View.newBuilder()
                                .setViewId(view.getViewId())
                                .setScore(view.getScore())
                                .build()).collect(Collectors.toList()))
                        .build();
            } else {
                // Protobuf defaults apply here: an empty model id, an unset timestamp and no
                // views, so a missing model reads as an empty result, not an error.
                response = RelatedViewRecsServiceOuterClass.GetRelatedViewRecsResponse.newBuilder().build();
            }

            responseObserver.onNext(response);
            responseObserver.onCompleted();
        } catch (Throwable t) {
            // Catching Throwable means errors as well as exceptions are mapped to a gRPC status.
            responseObserver.onError(m_statusServerFactory.getProtoException("getRelatedViewRecs", t));
        }
    }

    /**
     * Splits epoch milliseconds into whole seconds and the remaining nanoseconds; for example 1500
     * ms gives seconds 1 and nanos 500000000. A null date throws here, and the caller's catch
     * reports it.
     */
    private Timestamp convertDateToTimestamp(final Date date) {
        final long millis = date.getTime();

        return Timestamp.newBuilder()
                .setSeconds( millis / 1000 )
                .setNanos( (int) ((millis % 1000) * 1000000) )
                .build();
    }
}

/*
 * Serves relevance factor vectors over gRPC, scoped to the calling actor's site. One call pages
 * through the ids of datasources that have factors. The other two take user or datasource ids from
 * the request and collapse duplicates into a set. They fetch a map from id to factors and copy
 * each entry into the response map as a Factors message, which holds a list of doubles plus a
 * version. Every call either sends one response and completes, or reports the caught error through
 * onError using the shared status factory.
 */
package com.elverel.recommendations.grpc;

import com.google.common.primitives.Doubles;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.context.v1.IActor;
import com.vallalor.microservices.status.service.OperationArgumentInvalidException;
import com.elverel.domain.recommendations.RelevanceFactorsResponse;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceGrpc;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.Datasource;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.Factors;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsRequest;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetDatasourceFactorsResponse;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesRequest;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetFactorizedDatasourcesResponse;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsRequest;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.GetUserFactorsResponse;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceFactorsServiceOuterClass.User;
import com.elverel.recommendations.service.DatasourceRelevanceFactorsService;
import com.elverel.recommendations.service.PagedResponse;

import io.grpc.stub.StreamObserver;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Provides a gRPC interface to the datasource relevance factors service.
 */
@Component
public class DatasourceRelevanceFactorsGrpcService
    extends DatasourceRelevanceFactorsServiceGrpc.DatasourceRelevanceFactorsServiceImplBase
{

    private final DatasourceRelevanceFactorsService m_datasourceRelevanceFactorsService;
    /**
     * This status factory, labelled recommendations, turns errors into gRPC status exceptions for
     * all three methods.
     */
    private final StatusServerFactory m_statusServerFactory;

    @Autowired
    public DatasourceRelevanceFactorsGrpcService(final DatasourceRelevanceFactorsService
        datasourceRelevanceFactorsService) {
        m_datasourceRelevanceFactorsService = datasourceRelevanceFactorsService;
        m_statusServerFactory = new StatusServerFactory("recommendations");
    }

    @Override
    public void getFactorizedDatasources(
        final GetFactorizedDatasourcesRequest request,
        final StreamObserver<GetFactorizedDatasourcesResponse> responseObserver
    ){
        // Only the actor's site id is used, so results are limited to the caller's site regardless
        // of the caller's user.
        final IActor actor = ActorV1Context.get(request);

        try {
            // The page size and token come straight from the request. An IllegalArgumentException
            // raised in this block is reported below as an invalid argument.
            final PagedResponse<Integer> pagedResponse =
                m_datasourceRelevanceFactorsService.getFactorizedDatasourcesForSite(
                    actor.getSiteId(),
                    request.getPageSize(),
                    request.getPageToken()
                );

            final GetFactorizedDatasourcesResponse grpcResponse =
                GetFactorizedDatasourcesResponse
                    .newBuilder()
                    .addAllDatasourceIds(pagedResponse.m_responseObjects)
                    .setNextPageToken(pagedResponse.m_nextPageToken)
                    .build();

            // The response is sent only after building succeeds, so a failure while building still
            // reaches the catch blocks.
            responseObserver.onNext(grpcResponse);
            responseObserver.onCompleted();
        } catch (IllegalArgumentException e) {
            // The error carries a fixed description pointing at the paging parameters, not at the
            // original exception's message. This catch has to stay ahead of the Throwable catch,
            // or it would never run.
            responseObserver.onError(m_statusServerFactory.getProtoException(
                "getFactorizedDatasources",
                (new OperationArgumentInvalidException.Builder())
                    .withDescription(
                        "Request contains invalid arguments, possibly paging parameters."
                    )
                    .build()
            ));
        } catch (Throwable thrown) {
            // Any other failure, including Errors because Throwable is caught, is mapped by the
            // factory.
            responseObserver.onError(
                m_statusServerFactory.getProtoException("getFactorizedDatasources", thrown)
            );
        }
    }

    @Override
    public void getUserFactors(
        final GetUserFactorsRequest request,
        final StreamObserver<GetUserFactorsResponse> responseObserver
    ) {
        final IActor actor = ActorV1Context.get(request);

        try {
            // Duplicate ids collapse. For example, users 5, 5 and 7 become the set {5, 7}, so the
            // service sees each id once.
            final Set<Integer> userIds = request
                .getUsersList()
                .stream()
                .map(User::getUserId)
                .collect(Collectors.toSet());

            final Map<Integer, RelevanceFactorsResponse> idToFactors =
                m_datasourceRelevanceFactorsService.getUserIdToUserFactors(
                    actor.getSiteId(),
                    userIds
                );

            final GetUserFactorsResponse.Builder builder = GetUserFactorsResponse.newBuilder();

            // Only ids present in the returned map get an entry. An id the service leaves out is
            // absent from the response rather than mapped to an empty value.
            idToFactors.forEach((id, factors) ->
                builder.putIdToFactors(id, toProtobufFactors(factors))
            );

            responseObserver.onNext(builder.build());
            responseObserver.onCompleted();
        } catch (Throwable thrown) {
            responseObserver.onError(
                m_statusServerFactory.getProtoException("getUserFactors", thrown)
            );
        }
    }

    @Override
    public void getDatasourceFactors(
        final GetDatasourceFactorsRequest request,
        final StreamObserver<GetDatasourceFactorsResponse> responseObserver
    ) {
        final IActor actor = ActorV1Context.get(request);

        try {
            // Datasource ids are deduplicated the same way as the user ids in getUserFactors.
            final Set<Integer> datasourceIds = request
                .getDatasourcesList()
                .stream()
                .map(Datasource::getDatasourceId)
                .collect(Collectors.toSet());

            final Map<Integer, RelevanceFactorsResponse> idToFactors =
                m_datasourceRelevanceFactorsService.getDatasourceIdToDatasourceFactors(
                    actor.getSiteId(),
                    datasourceIds
                );

            final GetDatasourceFactorsResponse.Builder builder =
                GetDatasourceFactorsResponse.newBuilder();

            // The map is copied entry by entry, exactly as for user factors.
            idToFactors.forEach((id, factors) ->
                builder.putIdToFactors(id, toProtobufFactors(factors))
            );

            responseObserver.onNext(builder.build());
            responseObserver.onCompleted();
        } catch (Throwable thrown) {
            responseObserver.onError(
                m_statusServerFactory.getProtoException("getDatasourceFactors", thrown)
            );
        }
    }

    /**
     * Doubles.asList wraps the primitive double array as a List of Double backed by that array,
     * and addAllFactors copies the values into the message. The version is copied unchanged.
     */
    private Factors toProtobufFactors(final RelevanceFactorsResponse factors) {
        return Factors
            .newBuilder()
            .addAllFactors(Doubles.asList(factors.getFactors()))
            .setVersion(factors.getVersion())
            .build();
    }
}

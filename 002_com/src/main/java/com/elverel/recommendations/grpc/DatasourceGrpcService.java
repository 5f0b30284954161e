/*
 * Exposes the datasource service over gRPC. Each call reads the calling actor from the request and
 * asks the service for the fields or tables of one datasource. It converts each domain result to
 * its protobuf message and sends one response. Fields are paged: the page size and token pass
 * through to the service, and the next token it returns is copied into the response. Tables come
 * back whole. Only an InsufficientPermissionsException is turned into a gRPC error; other
 * exceptions propagate out of the method.
 */
package com.elverel.recommendations.grpc;

import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.conversion.ConversionUtils;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.recommendations.FieldResponse;
import com.elverel.domain.recommendations.TableResponse;
import com.elverel.domain.recommendations.protobuf.DatasourceServiceGrpc;
import com.elverel.domain.recommendations.protobuf.DatasourceServiceOuterClass.GetFieldsRequest;
import com.elverel.domain.recommendations.protobuf.DatasourceServiceOuterClass.GetFieldsResponse;
import com.elverel.domain.recommendations.protobuf.DatasourceServiceOuterClass.GetTablesRequest;
import com.elverel.domain.recommendations.protobuf.DatasourceServiceOuterClass.GetTablesResponse;
import com.elverel.recommendations.exceptions.InsufficientPermissionsException;
import com.elverel.recommendations.service.DatasourceService;
import com.elverel.recommendations.service.PagedResponse;

import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Provides a gRPC interface to the datasource service.
 *
 */
@Component
public class DatasourceGrpcService extends DatasourceServiceGrpc.DatasourceServiceImplBase {
    /**
     * The status factory is labelled with this service's name. It is used here only to turn
     * permission failures into gRPC status exceptions.
     */
    private final StatusServerFactory m_statusFactory = new StatusServerFactory("DatasourceService");

    private final DatasourceService m_datasourceService;

    @Inject
    public DatasourceGrpcService(final DatasourceService datasourceService) {
        m_datasourceService = datasourceService;
    }

    @Override
    public void getFields(
            final GetFieldsRequest request,
            final StreamObserver<GetFieldsResponse> responseObserver
    ) {
        final IActor actor = ActorV1Context.get(request);
        final String datasourceId = request.getDatasourceId();

        GetFieldsResponse response;
        try {
            // The page size and token are passed to the service unchanged. The token the service
            // hands back goes out as the response's next page token.
            final PagedResponse<FieldResponse> pagedFields = m_datasourceService.getFields(actor, datasourceId, request.getPageSize(), request.getPageToken());

            // The generic converter returns a general message type, so the cast to Field is needed
            // before the list fits addAllFieldResponse.
            response = GetFieldsResponse
                    .newBuilder()
                    .addAllFieldResponse(
                            pagedFields.m_responseObjects.stream()
                                    .map(ConversionUtils::convertJavaToProtoBuf)
                                    .map(com.elverel.domain.recommendations.protobuf.DatasourceServiceOuterClass.Field.class::cast)
                                    .collect(Collectors.toList())
                    )
                    .setNextPageToken(pagedFields.m_nextPageToken)
                    .build();
        } catch (InsufficientPermissionsException ipe) {
            // The exception becomes a status exception named after this method.
            responseObserver.onError(m_statusFactory.getProtoException("getFields", ipe));

            // Returning here keeps onNext and onCompleted from being called after onError, which a
            // gRPC observer does not allow.
            return;
        }

        // A unary call sends exactly one message and must then complete.
        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    @Override
    public void getTables(
            final GetTablesRequest request,
            final StreamObserver<GetTablesResponse> responseObserver
    ) {
        final IActor actor = ActorV1Context.get(request);
        final String datasourceId = request.getDatasourceId();

        GetTablesResponse response;

        try {
            // Tables are not paged, so this response carries no next page token.
            final List<TableResponse> tables = m_datasourceService.getTables(actor, datasourceId);

            // The cast to Table is needed for the same reason as the cast to Field in getFields.
            response = GetTablesResponse
                    .newBuilder()
                    .addAllTableResponse(
                            tables.stream()
                                    .map(ConversionUtils::convertJavaToProtoBuf)
                                    .map(com.elverel.domain.recommendations.protobuf.DatasourceServiceOuterClass.Table.class::cast)
                                    .collect(Collectors.toList())
                    )
                    .build();
        } catch (InsufficientPermissionsException ipe) {
            // The status factory maps the permission failure the same way as in getFields.
            responseObserver.onError(m_statusFactory.getProtoException("getTables", ipe));

            return;
        }

        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }
}

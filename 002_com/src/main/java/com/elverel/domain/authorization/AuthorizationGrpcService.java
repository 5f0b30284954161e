/*
 * Serves the older authorization gRPC endpoints. Each one turns protobuf request fields into
 * domain values, runs the domain call through the cross-site query handler, and writes a single
 * response. Enum values are converted with the shared ConversionUtils and cast to the domain
 * types. The work is delegated to AuthorizationServiceAdaptor. Each method calls onNext once and
 * then onCompleted; an exception thrown before that propagates without the observer being told.
 */
package com.elverel.domain.authorization;

import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.conversion.ConversionUtils;
import com.vallalor.microservices.context.v1.IActor;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.authorization.protobuf.AuthorizationServiceGrpc;
import com.elverel.domain.authorization.protobuf.AuthorizationServiceOuterClass;

import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * GRPC service implementing the authorization microservice endpoints and converts between GRPC
 * and domain calls.
 */
@Component
public class AuthorizationGrpcService extends AuthorizationServiceGrpc.AuthorizationServiceImplBase {

    /**
     * Domain-facing adaptor that both endpoints delegate to, rather than calling the authorization
     * service directly.
     */
    private final AuthorizationServiceAdaptor m_authorizationService;
    /**
     * Wraps each domain call in a cross-site query; the reason string passed along says the
     * request carries no site ID.
     */
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    @Autowired
    public AuthorizationGrpcService(AuthorizationServiceAdaptor authorizationService,
            ICrossSiteQueryHandler crossSiteQueryHandler) {
        m_authorizationService = authorizationService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }


    public void userHasCapabilityForResource(
            AuthorizationServiceOuterClass.UserHasCapabilityForResourceRequest request,
            StreamObserver<AuthorizationServiceOuterClass.UserHasCapabilityForResourceResponse> responseObserver) {

        // Protobuf int fields read as 0 when unset, so a request missing either ID queries ID 0
        // rather than failing here.
        int userId = request.getUserId();
        int resourceId = request.getResourceId();
        // The casts assume the converter maps these protobuf enums to the domain AuthorizableType
        // and Cap; any other result fails the cast.
        AuthorizableType contentType = (AuthorizableType) ConversionUtils.convertProtoBufToJava(request.getAuthorizableType());
        Cap cap = (Cap) ConversionUtils.convertProtoBufToJava(request.getCap());

        // The domain call is deferred in a lambda so the handler can run it in its cross-site
        // scope; the lambda captures the locals above, which must therefore stay effectively
        // final.
        boolean value = m_crossSiteQueryHandler.makeCrossSiteQuery(
                "No Site ID present in gRPC request of AuthorizationGrpcService",
                () -> m_authorizationService.userHasCapabilityForResource(
                        userId, contentType, resourceId, cap));

        AuthorizationServiceOuterClass.UserHasCapabilityForResourceResponse response =
                AuthorizationServiceOuterClass.UserHasCapabilityForResourceResponse.newBuilder()
                        .setHasPermission(value)
                        .build();

        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    @Override
    public void getPermissionsMatrix(
            AuthorizationServiceOuterClass.PermissionsMatrixRequest request,
            StreamObserver<AuthorizationServiceOuterClass.PermissionsMatrixResponse> responseObserver) {
        // Unlike userHasCapabilityForResource, this endpoint takes the user from the actor
        // attached to the request rather than from a request field.
        IActor actor = ActorV1Context.get(request);
        AuthorizableType contentType = (AuthorizableType) ConversionUtils.convertProtoBufToJava(request.getAuthorizableType());

        List<Integer> resourceIds = request.getResourceIdsList();

        // Each protobuf capability is converted in turn, keeping the request order.
        List<Cap> caps = request.getCapsList().stream()
                .map(grpcCap -> (Cap) ConversionUtils.convertProtoBufToJava(grpcCap))
                .collect(Collectors.toList());

        PermissionsMatrix permissionsMatrix = m_crossSiteQueryHandler.makeCrossSiteQuery(
                "No Site ID present in gRPC request of AuthorizationGrpcService",
                () -> m_authorizationService.getPermissionsMatrix(
                        actor, contentType, resourceIds, caps));

        // The matrix already holds protobuf Permissions messages built by the adaptor, so they are
        // copied into the response as they are.
        AuthorizationServiceOuterClass.PermissionsMatrixResponse response =
                AuthorizationServiceOuterClass.PermissionsMatrixResponse.newBuilder()
                        .addAllPermissions(permissionsMatrix.getAllPermissions())
                        .build();

        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

}

/*
 * Declares the client side of the authorization gRPC service. It offers a yes/no check of one
 * capability on one resource and a batch query over many resources and capabilities. For each
 * method, the annotations name the remote request and its protobuf message class, and each
 * parameter is tagged with a field name.
 */
package com.elverel.recommendations.remoteservices;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.elverel.domain.authorization.protobuf.AuthorizableTypeOuterClass;
import com.elverel.domain.authorization.protobuf.AuthorizationServiceGrpc;
import com.elverel.domain.authorization.protobuf.AuthorizationServiceOuterClass;
import com.elverel.domain.authorization.protobuf.CapOuterClass;

import java.util.Collection;

@GrpcRemotableService( serviceName = "authorization", grpcServiceClass = AuthorizationServiceGrpc.class )
public interface IRemoteAuthorizationService
{
    @GrpcRemotableMethod( requestName = "userHasCapabilityForResource", requestMessageClass = AuthorizationServiceOuterClass.UserHasCapabilityForResourceRequest.class )
    boolean userHasCapabilityForResource( @GrpcRemotableParam( "authorizable_type" ) AuthorizableTypeOuterClass.AuthorizableType authorizableType,
                                          @GrpcRemotableParam( "resource_id" ) Integer resourceId,
                                          @GrpcRemotableParam( "cap" ) CapOuterClass.Cap cap );

    /**
     * The response is declared as PermissionsMatrix, whose constructor accepts a
     * PermissionsMatrixResponse. Lookups on it for pairs the server did not return come back as
     * denied records rather than null.
     */
    @GrpcRemotableMethod( requestName = "getPermissionsMatrix", requestMessageClass = AuthorizationServiceOuterClass.PermissionsMatrixRequest.class, responseClass = PermissionsMatrix.class )
    PermissionsMatrix getPermissionsMatrix( @GrpcRemotableParam( "authorizable_type" ) AuthorizableTypeOuterClass.AuthorizableType authorizableType,
                                            @GrpcRemotableParam( "resource_ids" ) Collection<Integer> resourceIds,
                                            @GrpcRemotableParam( "caps" ) Collection<CapOuterClass.Cap> caps );
}

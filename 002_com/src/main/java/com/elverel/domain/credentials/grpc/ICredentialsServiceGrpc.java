/*
 * Declares the remote surface of credentials_service for the proxy that ProxyClientFactory builds:
 * six calls that create, update, delete, list, fetch and summarize credentials. The annotations
 * name the service, the generated CredentialsServiceGrpc class and the request name of each
 * method, which matches the method's own name. CredentialsServiceGrpcClient runs every one of
 * these calls inside an actor context.
 */
package com.elverel.domain.credentials.grpc;

import com.google.protobuf.Empty;
import com.vallalor.credentials.v1.CredentialsServiceGrpc;
import com.vallalor.credentials.v1.CredentialsServiceProtobuf;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;

@GrpcRemotableService(serviceName = "credentials_service", grpcServiceClass = CredentialsServiceGrpc.class)
public interface ICredentialsServiceGrpc {

    @GrpcRemotableMethod(requestName = "createCredential")
    CredentialsServiceProtobuf.CredentialId createCredential(CredentialsServiceProtobuf.CredentialMessage credential);

    @GrpcRemotableMethod(requestName = "updateCredential")
    Empty updateCredential(CredentialsServiceProtobuf.CredentialMessage credential);

    @GrpcRemotableMethod(requestName = "deleteCredential")
    Empty deleteCredential(CredentialsServiceProtobuf.CredentialId credentialId);

    /**
     * Takes Empty, so listing has no filter parameters; CredentialsServiceGrpcClient filters the
     * returned summaries itself.
     */
    @GrpcRemotableMethod(requestName = "listCredentials")
    CredentialsServiceProtobuf.ListCredentialsResponse listCredentials(Empty unused);

    @GrpcRemotableMethod(requestName = "getCredential")
    CredentialsServiceProtobuf.CredentialMessage getCredential(CredentialsServiceProtobuf.CredentialId credentialId);

    @GrpcRemotableMethod(requestName = "getCredentialSummary")
    CredentialsServiceProtobuf.CredentialSummary getCredentialSummary(CredentialsServiceProtobuf.CredentialId credentialId);
}

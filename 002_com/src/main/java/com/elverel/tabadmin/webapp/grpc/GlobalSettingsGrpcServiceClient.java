/*
 * Forwards reads and writes of boolean settings to a remote settings service, through a proxy that
 * the client factory builds from the annotated nested interface. The only way to get an instance
 * is create, which asks the factory for a proxy of that interface and wraps it. getBoolean unwraps
 * the response, and setBoolean passes the call straight through.
 */
package com.elverel.tabadmin.webapp.grpc;

import com.vallalor.core.configuration.GlobalSettingsServiceGrpc;
import com.vallalor.core.configuration.GlobalSettingsServiceOuterClass.GetBooleanRequest;
import com.vallalor.core.configuration.GlobalSettingsServiceOuterClass.GetBooleanResponse;
import com.vallalor.core.configuration.GlobalSettingsServiceOuterClass.SetBooleanRequest;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;

/**
 * A client of the global settings gRPC service of the application server (vizportal).
 */
public final class GlobalSettingsGrpcServiceClient implements IGlobalSettingsGrpcService {

    /** The remote calls, made by the proxy client factory. */
    @GrpcRemotableService(serviceName = "vizportal", grpcServiceClass = GlobalSettingsServiceGrpc.class)
    public interface IRemoteGlobalSettings {
        @GrpcRemotableMethod(requestName = "getBoolean", requestMessageClass = GetBooleanRequest.class)
        GetBooleanResponse getBoolean(@GrpcRemotableParam("name") String name, @GrpcRemotableParam("def") boolean defaultValue);

        @GrpcRemotableMethod(requestName = "setBoolean", requestMessageClass = SetBooleanRequest.class)
        void setBoolean(@GrpcRemotableParam("name") String name, @GrpcRemotableParam("value") boolean value);
    }

    private final IRemoteGlobalSettings m_remote;

    private GlobalSettingsGrpcServiceClient(IRemoteGlobalSettings remote) {
        m_remote = remote;
    }

    public static IGlobalSettingsGrpcService create(ProxyClientFactory proxyClientFactory) {
        // The proxy is created once for each client, and every later call goes through the same
        // proxy held in m_remote.
        return new GlobalSettingsGrpcServiceClient(proxyClientFactory.createClient(IRemoteGlobalSettings.class));
    }

    @Override
    public boolean getBoolean(String name, boolean defaultValue) {
        // The default is sent with the request and is not applied here; only the boolean value of
        // the response message is returned.
        return m_remote.getBoolean(name, defaultValue).getValue();
    }

    @Override
    public void setBoolean(String name, boolean value) {
        m_remote.setBoolean(name, value);
    }
}

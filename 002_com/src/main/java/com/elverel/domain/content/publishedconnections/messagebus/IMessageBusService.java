/*
 * Declares the message bus publish call; the annotations bind it to the messagebus gRPC service so
 * that the proxy client factory can generate an implementation.
 */
package com.elverel.domain.content.publishedconnections.messagebus;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.messagebus.service.v1.MessageBusServerGrpc;
import com.vallalor.messagebus.service.v1.PublishRequest;
import com.vallalor.messagebus.service.v1.PublishResponse;

@GrpcRemotableService(serviceName = "messagebus", grpcServiceClass = MessageBusServerGrpc.class)
public interface IMessageBusService {
    /**
     * The request name ties this method to the service's publish RPC.
     */
    @GrpcRemotableMethod(requestName = "publish")
    PublishResponse publish(PublishRequest request);
}

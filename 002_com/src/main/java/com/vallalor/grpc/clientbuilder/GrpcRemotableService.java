package com.vallalor.grpc.clientbuilder;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface whose methods call a gRPC service; {@link ProxyClientFactory} makes its
 * implementation.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GrpcRemotableService {

    /** The name the service is found by (service discovery). */
    String serviceName();

    /** The class protoc generated for the gRPC service (the one with {@code newBlockingStub}). */
    Class<?> grpcServiceClass();
}

package com.vallalor.grpc.clientbuilder;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes a method of a {@link GrpcRemotableService} interface call a method of the gRPC service.
 * The request is, in this order of choice: what the named static request converter of the
 * interface makes of the arguments; a {@link #requestMessageClass()} message whose fields are set
 * from the {@link GrpcRemotableParam} arguments; or the one argument itself. The result is what the
 * named static response converter makes of the response; or a {@link #responseClass()} made from
 * the response by its constructor; or the response itself.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GrpcRemotableMethod {

    /** The name of the method of the gRPC service (as on its blocking stub). */
    String requestName() default "";

    String requestConverterFunctionName() default "";

    Class<?> requestMessageClass() default Void.class;

    String responseConverterFunctionName() default "";

    Class<?> responseClass() default Void.class;
}

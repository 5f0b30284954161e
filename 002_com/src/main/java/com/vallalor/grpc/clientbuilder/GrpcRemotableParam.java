package com.vallalor.grpc.clientbuilder;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the field of the request message that an argument of a {@link GrpcRemotableMethod} sets,
 * by its name in the .proto file. A null argument leaves the field unset.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface GrpcRemotableParam {

    String value();
}

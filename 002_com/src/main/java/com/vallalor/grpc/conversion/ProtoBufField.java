package com.vallalor.grpc.conversion;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the field of the protobuf message (by its name in the .proto file) that a field of a
 * {@link ProtoBufClass} class is converted to and from.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ProtoBufField {

    String value();
}

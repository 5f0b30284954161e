package com.vallalor.grpc.conversion;

import com.google.protobuf.Message;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes a class convertible (see {@link ConversionUtils}) to and from the given protobuf message;
 * its {@link ProtoBufField} fields are the message's fields. The class needs a constructor that
 * takes no arguments.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProtoBufClass {

    Class<? extends Message> value();
}

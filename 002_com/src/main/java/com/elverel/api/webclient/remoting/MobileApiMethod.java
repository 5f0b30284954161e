package com.elverel.api.webclient.remoting;

import com.elverel.api.clientxml.MobileApiVersion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a remoted web client method that the mobile app calls, with the mobile API versions that
 * have it.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MobileApiMethod {

    /**
     * The first mobile API version with the method.
     */
    MobileApiVersion startVersion();

    /**
     * The first mobile API version without the method; UNASSIGNED while it is still offered.
     */
    MobileApiVersion endVersion() default MobileApiVersion.UNASSIGNED;
}

package com.elverel.model.vizql.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The session capabilities a service method needs; WithCapabilitiesAspect refuses the call when
 * the session lacks one of them.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WithCapabilities {
    Capabilities[] value();
}

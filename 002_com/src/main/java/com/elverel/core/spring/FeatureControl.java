package com.elverel.core.spring;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to control access to methods based on feature flags.  If any of the required flags are
 * not turned on, the method will return HTTP 405 (Method Not Allowed) to the user.
 *
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FeatureControl {
    /**
     * List of boolean feature flags.
     * Ex: @FeatureControl(requiredFeatureFlags = { "experimental_new_guest_login", "internal_secret" })
     * @return List of all feature flags which must be enabled to allow this method invocation.
     * (If empty, this interceptor no-ops)
     */
    String[] requiredFeatureFlags() default {};
}

package com.vallalor.modules.apiregistry;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Registers an API (a class or one of its methods) with its owning team and its expected behaviour.
 * Read at runtime to attribute calls to their owners.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface ApiRegistry {

    /** How much harm a failure of the API does. */
    enum CriticalityProfile {
        LOW_IMPACT,
        DEFAULT,
        HIGH_IMPACT
    }

    /** How long a call of the API is expected to take. */
    enum LatencyProfile {
        INSTANT,
        FAST,
        SLOW,
        VERY_SLOW,
        UNBOUNDED
    }

    /** The alias of the team that owns the API. */
    String teamAlias() default "";

    CriticalityProfile criticalityProfile() default CriticalityProfile.DEFAULT;

    LatencyProfile latencyProfile() default LatencyProfile.FAST;

    /** The features the API supports. */
    String[] supports() default {};

    /** The services the API depends on. */
    String[] dependencies() default {};

    String notes() default "";
}

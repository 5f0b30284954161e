package com.elverel.core.grpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to use on gRPC-based service implementations.
 * <p>
 * In order for the auto-config to take effect, the main service class must have this annotation.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SharedService {

  /**
   * Name of the Feature Flag that will control whether this service will be enabled or not.
   * The flag name can be any name, it is passed to the FeatureFlagConfig.apply method which handles it.
   * If absent or empty, the service will be enabled.
   */
  String featureFlag() default "";

}

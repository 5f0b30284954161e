package com.vallalor.publishing.monitoring.aspect;

import com.vallalor.publishing.monitoring.api.PublishingInstrumentedManager;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Monitors the {@code PublishingInstrumented} methods, and the calls made within those that
 * monitor their sub calls, through {@link PublishingInstrumentedManager}.
 */
@Aspect
public class PublishingMonitoringAspect {

    private static final PublishingMonitoringAspect s_instance = new PublishingMonitoringAspect();

    /** The singleton the woven classes reach. */
    public static PublishingMonitoringAspect aspectOf() {
        return s_instance;
    }

    public static boolean hasAspect() {
        return true;
    }

    @Around("execution(@com.vallalor.publishing.monitoring.api.PublishingInstrumented * *(..))")
    public Object instrumentAnnotatedMethods(ProceedingJoinPoint joinPoint) {
        return monitor(joinPoint);
    }

    @Around("call(* *(..)) && withincode(@com.vallalor.publishing.monitoring.api.PublishingInstrumented * *(..))")
    public Object instrumentSubCallsWithinAnnotatedMethod(ProceedingJoinPoint joinPoint) {
        return monitor(joinPoint);
    }

    /** Woven callers expect no checked exception: whatever the call throws passes unchanged. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> Object monitor(ProceedingJoinPoint joinPoint) throws T {
        final Signature signature = joinPoint.getSignature();
        final String name = signature.getDeclaringType().getSimpleName() + "." + signature.getName();
        try {
            return PublishingInstrumentedManager.monitor(name, joinPoint::proceed);
        } catch (Throwable t) {
            throw (T) t;
        }
    }
}

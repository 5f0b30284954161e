/*
 * AspectJ aspect that runs before any method in the vizql service packages that is annotated with
 * WithCapabilities and takes VizqlParams as its first argument. It checks that the session holds
 * every capability the annotation lists. The singleton instance is reached through aspectOf.
 */
package com.elverel.model.vizql.util;

import com.elverel.model.vizql.exception.MissingCapabilitiesException;
import com.elverel.model.vizql.session.VizqlParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

@Aspect
public class WithCapabilitiesAspect {

    /** The single instance, as the AspectJ weaver gives a singleton aspect. */
    private static final WithCapabilitiesAspect ajc$perSingletonInstance = new WithCapabilitiesAspect();

    public static WithCapabilitiesAspect aspectOf() {
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return true;
    }

    private static Boolean s_enabled = Boolean.TRUE;

    @Before("execution(* com.elverel.model.vizql.service..*.*(..)) && @annotation(capabilities) && args(params,..)")
    public void checkCapabilities(JoinPoint jp, WithCapabilities capabilities, VizqlParams params) throws MissingCapabilitiesException {
        if (s_enabled) {
            final Capabilities[] capsList = capabilities.value();
            // Capabilities are checked in array order. The first one the session lacks throws
            // MissingCapabilitiesException naming that capability and the method's long signature.
            // An empty array lets the call through.
            if (capsList.length > 0) {
                for (int i = 0; i < capsList.length; i++) {
                    if (!Capabilities.hasCapability(params.session, params.getSessionIdString(), capsList[i])) {
                        throw new MissingCapabilitiesException("Capability '" + capsList[i] +
                                "' required to execute method " + jp.getSignature().toLongString());
                    }
                }
            }
        }
    }
}

/*
 * Resumes getWgSessionCookie for around advice by casting the two captured slots, service instance
 * first and join point second, and returning the static body's result.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original getWgSessionCookie body. */
public class VizqlSessionDatasourcePublishingService$AjcClosure73 extends AroundClosure {

    public VizqlSessionDatasourcePublishingService$AjcClosure73(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Swapping the slot order would throw a ClassCastException on the first cast, before the
        // body runs.
        return VizqlSessionDatasourcePublishingService.getWgSessionCookie_aroundBody72((com.elverel.model.vizql.service.publishing.VizqlSessionDatasourcePublishingService)state[0],
            (org.aspectj.lang.JoinPoint)state[1]);
    }
}

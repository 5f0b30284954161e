/*
 * Resumes getWgSession for around advice: the captured array has two slots, the service instance
 * at index 0 and the join point at index 1, and run returns the static body's result as an Object.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original getWgSession body. */
public class VizqlSessionDatasourcePublishingService$AjcClosure7 extends AroundClosure {

    public VizqlSessionDatasourcePublishingService$AjcClosure7(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Because the call is static, the instance travels as an explicit first argument rather
        // than as this.
        return VizqlSessionDatasourcePublishingService.getWgSession_aroundBody6((com.elverel.model.vizql.service.publishing.VizqlSessionDatasourcePublishingService)state[0],
            (org.aspectj.lang.JoinPoint)state[1]);
    }
}

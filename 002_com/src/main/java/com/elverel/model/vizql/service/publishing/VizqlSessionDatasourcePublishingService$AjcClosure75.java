/*
 * Resumes callOnDifferentThread from around advice, passing the service instance, a
 * DatasourcePublishingExecutor, a Callable, a long amount with its TimeUnit, and the join point.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original callOnDifferentThread body. */
public class VizqlSessionDatasourcePublishingService$AjcClosure75 extends AroundClosure {

    public VizqlSessionDatasourcePublishingService$AjcClosure75(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 3 holds the long as a boxed object, so Conversions.longValue unboxes it for the
        // primitive parameter; the Callable is cast raw, without its type argument.
        return VizqlSessionDatasourcePublishingService.callOnDifferentThread_aroundBody74((com.elverel.model.vizql.service.publishing.VizqlSessionDatasourcePublishingService)state[0],
            (DatasourcePublishingExecutor)state[1],
            (java.util.concurrent.Callable)state[2],
            org.aspectj.runtime.internal.Conversions.longValue(state[3]),
            (java.util.concurrent.TimeUnit)state[4],
            (org.aspectj.lang.JoinPoint)state[5]);
    }
}

/*
 * Resumes the service's getRequestLanguage body from around advice: the constructor stores a
 * two-slot array holding the service instance and the join point, and run casts each slot and
 * returns the body's result unchanged.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original getRequestLanguage body. */
public class VizqlSessionDatasourcePublishingService$AjcClosure61 extends AroundClosure {

    public VizqlSessionDatasourcePublishingService$AjcClosure61(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The inputs come from the array captured at construction and are read by fixed index.
        Object[] state = super.state;
        return VizqlSessionDatasourcePublishingService.getRequestLanguage_aroundBody60((com.elverel.model.vizql.service.publishing.VizqlSessionDatasourcePublishingService)state[0],
            (org.aspectj.lang.JoinPoint)state[1]);
    }
}

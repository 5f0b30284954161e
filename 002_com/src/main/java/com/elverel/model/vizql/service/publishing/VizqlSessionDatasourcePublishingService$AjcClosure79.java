/*
 * Resumes setIncludeFiles from around advice, forwarding the service instance, a
 * PublishDatasourceParams.Builder, a boolean flag and the join point from the captured array, and
 * returning what the body returns.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.datasource.PublishDatasourceParams;

import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original setIncludeFiles body. */
public class VizqlSessionDatasourcePublishingService$AjcClosure79 extends AroundClosure {

    public VizqlSessionDatasourcePublishingService$AjcClosure79(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 2 is unboxed with Conversions.booleanValue because the body takes a primitive
        // boolean, unlike setEncryptExtracts, which takes a Boolean.
        return VizqlSessionDatasourcePublishingService.setIncludeFiles_aroundBody78((com.elverel.model.vizql.service.publishing.VizqlSessionDatasourcePublishingService)state[0],
            (PublishDatasourceParams.Builder)state[1],
            org.aspectj.runtime.internal.Conversions.booleanValue(state[2]),
            (org.aspectj.lang.JoinPoint)state[3]);
    }
}

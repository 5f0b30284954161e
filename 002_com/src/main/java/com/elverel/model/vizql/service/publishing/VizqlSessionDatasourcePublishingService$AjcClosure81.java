/*
 * Resumes setTdsPath from around advice: run casts the service instance, a
 * PublishDatasourceParams.Builder, a String and the join point from four captured slots and
 * forwards them to the static body.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.datasource.PublishDatasourceParams;

import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original setTdsPath body. */
public class VizqlSessionDatasourcePublishingService$AjcClosure81 extends AroundClosure {

    public VizqlSessionDatasourcePublishingService$AjcClosure81(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The String slot is only cast, so a null String reaches the body unchanged.
        return VizqlSessionDatasourcePublishingService.setTdsPath_aroundBody80((com.elverel.model.vizql.service.publishing.VizqlSessionDatasourcePublishingService)state[0],
            (PublishDatasourceParams.Builder)state[1],
            (java.lang.String)state[2], (org.aspectj.lang.JoinPoint)state[3]);
    }
}

/*
 * Resumes setEncryptExtracts from around advice, forwarding the service instance, a
 * PublishDatasourceParams.Builder, a Boolean and the join point taken from the captured array.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.datasource.PublishDatasourceParams;

import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original setEncryptExtracts body. */
public class VizqlSessionDatasourcePublishingService$AjcClosure71 extends AroundClosure {

    public VizqlSessionDatasourcePublishingService$AjcClosure71(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 2 is cast to the wrapper Boolean, not unboxed, so a null there reaches the body as
        // null instead of failing here.
        return VizqlSessionDatasourcePublishingService.setEncryptExtracts_aroundBody70((com.elverel.model.vizql.service.publishing.VizqlSessionDatasourcePublishingService)state[0],
            (PublishDatasourceParams.Builder)state[1],
            (java.lang.Boolean)state[2], (org.aspectj.lang.JoinPoint)state[3]);
    }
}

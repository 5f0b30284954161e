/*
 * Resumes getSessionIdString for around advice by unpacking a three-slot state array into the
 * service instance, the PublishEmbeddedDatasourceParams and the join point, then returning
 * whatever the static body yields.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original getSessionIdString body. */
public class VizqlSessionDatasourcePublishingService$AjcClosure65 extends AroundClosure {

    public VizqlSessionDatasourcePublishingService$AjcClosure65(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // PublishEmbeddedDatasourceParams resolves without an import because it lives in this same
        // package.
        return VizqlSessionDatasourcePublishingService.getSessionIdString_aroundBody64((com.elverel.model.vizql.service.publishing.VizqlSessionDatasourcePublishingService)state[0],
            (PublishEmbeddedDatasourceParams)state[1],
            (org.aspectj.lang.JoinPoint)state[2]);
    }
}

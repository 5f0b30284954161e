/*
 * Resumes getUser from around advice, casting a three-slot captured array into the service
 * instance, an ISession and the join point before calling the static body and returning its
 * result.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original getUser body. */
public class VizqlSessionDatasourcePublishingService$AjcClosure9 extends AroundClosure {

    public VizqlSessionDatasourcePublishingService$AjcClosure9(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 1 must hold an ISession from the auth package; an object of any other type fails
        // the cast here.
        return VizqlSessionDatasourcePublishingService.getUser_aroundBody8((com.elverel.model.vizql.service.publishing.VizqlSessionDatasourcePublishingService)state[0],
            (com.elverel.domain.user.auth.ISession)state[1],
            (org.aspectj.lang.JoinPoint)state[2]);
    }
}

/*
 * Lets around advice proceed into getExtractsAssociatedWithSession: run reads five captured slots
 * in order, casts them to the service, an IExtractSessionService, a String, a SessionType and the
 * join point, and forwards them to the static body.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original getExtractsAssociatedWithSession body. */
public class VizqlSessionDatasourcePublishingService$AjcClosure67 extends AroundClosure {

    public VizqlSessionDatasourcePublishingService$AjcClosure67(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // SessionType is nested in IExtractSession, hence the qualified cast; a value of another
        // type in slot 3 fails the cast before the body runs.
        return VizqlSessionDatasourcePublishingService.getExtractsAssociatedWithSession_aroundBody66((com.elverel.model.vizql.service.publishing.VizqlSessionDatasourcePublishingService)state[0],
            (com.elverel.domain.extracts.storage.IExtractSessionService)state[1],
            (java.lang.String)state[2],
            (com.elverel.domain.extracts.storage.IExtractSession.SessionType)state[3],
            (org.aspectj.lang.JoinPoint)state[4]);
    }
}

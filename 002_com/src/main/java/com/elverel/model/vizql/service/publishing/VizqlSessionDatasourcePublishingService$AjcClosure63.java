/*
 * Hands a buildPublishingException call back to the service's static body from around advice,
 * carrying seven positional values: the service instance, a PublishingExceptionFactory, a
 * PublishingErrorCode, Metrics, a LanguageCode, an extra Object[] and the join point.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original buildPublishingException body. */
public class VizqlSessionDatasourcePublishingService$AjcClosure63 extends AroundClosure {

    public VizqlSessionDatasourcePublishingService$AjcClosure63(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 5 is passed as one Object[] argument, not spread, so its elements reach the body
        // inside that single array.
        return VizqlSessionDatasourcePublishingService.buildPublishingException_aroundBody62((com.elverel.model.vizql.service.publishing.VizqlSessionDatasourcePublishingService)state[0],
            (com.elverel.domain.content.publishing.PublishingExceptionFactory)state[1],
            (com.elverel.domain.content.publishing.PublishingErrorCode)state[2],
            (com.elverel.domain.content.publishing.Metrics)state[3],
            (LanguageCode)state[4],
            (java.lang.Object[])state[5], (org.aspectj.lang.JoinPoint)state[6]);
    }
}

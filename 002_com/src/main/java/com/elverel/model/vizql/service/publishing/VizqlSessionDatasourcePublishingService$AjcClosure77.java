/*
 * Resumes a static void body from around advice; that body takes the service instance twice, in
 * slots 0 and 1, followed by two long values and the join point.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original reportDownloadStatsToNewRelic body. */
public class VizqlSessionDatasourcePublishingService$AjcClosure77 extends AroundClosure {

    public VizqlSessionDatasourcePublishingService$AjcClosure77(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots 2 and 3 are boxed, so each goes through Conversions.longValue before the call.
        VizqlSessionDatasourcePublishingService.reportDownloadStatsToNewRelic_aroundBody76((com.elverel.model.vizql.service.publishing.VizqlSessionDatasourcePublishingService)state[0],
            (com.elverel.model.vizql.service.publishing.VizqlSessionDatasourcePublishingService)state[1],
            org.aspectj.runtime.internal.Conversions.longValue(state[2]),
            org.aspectj.runtime.internal.Conversions.longValue(state[3]),
            (org.aspectj.lang.JoinPoint)state[4]);
        // The body returns nothing, yet run must return an Object, so the advice receives null.
        return null;
    }
}

/*
 * Resumes an intercepted addAutoGenDurationToPublishingMetrics call, which receives a Metrics
 * object and a Duration. The service occupies slots 0 and 1, followed by the metrics, the duration
 * and the join point; run makes the call only for its effect.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.publishing.Metrics;

import java.time.Duration;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure49 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure49(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        VizqlSessionWorkbookPublishingService.addAutoGenDurationToPublishingMetrics_aroundBody48((VizqlSessionWorkbookPublishingService) state[0],
                                                                                                 (VizqlSessionWorkbookPublishingService) state[1],
                                                                                                 (Metrics) state[2],
                                                                                                 (Duration) state[3],
                                                                                                 (JoinPoint) state[4]);
        // The body is void, so null is handed back and the caller gets no value from this closure.
        return null;
    }
}

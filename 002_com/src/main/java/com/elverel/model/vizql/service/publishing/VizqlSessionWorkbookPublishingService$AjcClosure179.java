/*
 * Resumes an advised addTimer call that takes Metrics, a String and a Duration, by calling
 * addTimer_aroundBody178 with the stored values and the join point.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.publishing.Metrics;

import java.time.Duration;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure179 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure179(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // addTimer returns nothing, so run ends with an explicit null to satisfy its Object return
        // type.
        VizqlSessionWorkbookPublishingService.addTimer_aroundBody178((VizqlSessionWorkbookPublishingService)state[0], (Metrics)state[1], (String)state[2], (Duration)state[3], (JoinPoint)state[4]);
        return null;
    }
    
}

/*
 * Carries the arguments of an advised create call that takes Metrics and a PublishingClientType.
 * On proceed it forwards them, with the service instance and join point, to create_aroundBody152.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishingClientType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure153 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure153(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // The constructor's array must hold these four slots in exactly this order.
        return VizqlSessionWorkbookPublishingService.create_aroundBody152((VizqlSessionWorkbookPublishingService)state[0], (Metrics)state[1], (PublishingClientType)state[2], (JoinPoint)state[3]);
    }
    
}

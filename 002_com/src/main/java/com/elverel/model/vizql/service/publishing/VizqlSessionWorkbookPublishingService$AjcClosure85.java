/*
 * Holds the arguments captured for the getSessionIdString call so an around advice can resume it;
 * run forwards them to getSessionIdString_aroundBody84.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure85 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure85(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
       Object[] state = getState();
       // Slot order is service, session params, join point.
       return VizqlSessionWorkbookPublishingService.getSessionIdString_aroundBody84((VizqlSessionWorkbookPublishingService) state[0], (PublishSessionParams) state[1], (JoinPoint) state[2]);
    }
 }

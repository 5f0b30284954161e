/*
 * Holds the arguments captured for the getRequestLocale call so an around advice can resume it;
 * run forwards them to getRequestLocale_aroundBody90.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure91 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure91(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
       Object[] state = getState();
       // With no call arguments, the state holds only the service and the join point.
       return VizqlSessionWorkbookPublishingService.getRequestLocale_aroundBody90((VizqlSessionWorkbookPublishingService) state[0], (JoinPoint) state[1]);
    }
 }

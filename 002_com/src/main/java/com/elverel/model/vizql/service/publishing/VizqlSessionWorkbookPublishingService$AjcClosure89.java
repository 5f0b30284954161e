/*
 * Holds the arguments captured for the getRequestLanguage call so an around advice can resume it;
 * run forwards them to getRequestLanguage_aroundBody88.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure89 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure89(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
       Object[] state = getState();
       // The call takes no arguments, so the state holds only the service and the join point.
       return VizqlSessionWorkbookPublishingService.getRequestLanguage_aroundBody88((VizqlSessionWorkbookPublishingService) state[0], (JoinPoint) state[1]);
    }
 }

/*
 * Holds the arguments captured for another getAuthenticatedUser call on a vizql session so an
 * around advice can resume it; run forwards them to getAuthenticatedUser_aroundBody98.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.session.IVizqlSession;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure99 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure99(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
       Object[] state = getState();
       // This uses the same slot layout as the closure for getAuthenticatedUser_aroundBody6:
       // service, session, join point.
       return VizqlSessionWorkbookPublishingService.getAuthenticatedUser_aroundBody98((VizqlSessionWorkbookPublishingService) state[0], (IVizqlSession) state[1], (JoinPoint) state[2]);
    }
 }

/*
 * Holds the arguments captured for the getAuthenticatedUser call on a vizql session so an around
 * advice can resume it; run forwards them to getAuthenticatedUser_aroundBody6.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.session.IVizqlSession;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure7 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
       Object[] state = getState();
       // Everything comes from the stored state, not from args: service, session, then join point.
       return VizqlSessionWorkbookPublishingService.getAuthenticatedUser_aroundBody6((VizqlSessionWorkbookPublishingService) state[0], (IVizqlSession) state[1], (JoinPoint) state[2]);
    }
 }

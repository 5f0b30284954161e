/*
 * Lets around advice resume queueJob_aroundBody34 for one background job, using the service
 * captured in state.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.backgroundjobs.IBackgroundJob;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure35 extends AroundClosure {
    public BackgroundJobService$AjcClosure35(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        // The body's return value passes straight through run. run's own args are never read.
        return BackgroundJobService.queueJob_aroundBody34((BackgroundJobService) super.state[0], (IBackgroundJob) super.state[1], (JoinPoint) super.state[2]);
    }
}

/*
 * Lets around advice resume queueJob_aroundBody38, taking the service, the job and the join point
 * from captured state.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.backgroundjobs.IBackgroundJob;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure39 extends AroundClosure {
    public BackgroundJobService$AjcClosure39(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        // Matches the 37 closure except that the service is read from state[0], which ties the
        // call to the captured instance.
        return BackgroundJobService.queueJob_aroundBody38((BackgroundJobService) super.state[0], (IBackgroundJob) super.state[1], (JoinPoint) super.state[2]);
    }
}

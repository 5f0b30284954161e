/*
 * Lets around advice resume queueJob_aroundBody36 for a captured background job, using the service
 * passed to run.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.backgroundjobs.IBackgroundJob;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure37 extends AroundClosure {
    public BackgroundJobService$AjcClosure37(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        // The service comes from args[0], but the job and join point still come from state[1] and
        // state[2].
        return BackgroundJobService.queueJob_aroundBody36((BackgroundJobService) args[0], (IBackgroundJob) super.state[1], (JoinPoint) super.state[2]);
    }
}

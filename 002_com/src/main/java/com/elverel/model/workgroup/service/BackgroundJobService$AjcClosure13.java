/*
 * Lets around advice resume recordJobFinish_aroundBody12 for a job, its finish code and a String,
 * using the service passed to run.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.model.workgroup.BackgroundJob;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure13 extends AroundClosure {
    public BackgroundJobService$AjcClosure13(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service comes from args[0], while state[0] is skipped. The body is void, so run
        // returns null.
        BackgroundJobService.recordJobFinish_aroundBody12((BackgroundJobService) args[0], (BackgroundJob) state[1], (IBackgroundJob.FinishCode) state[2], (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}

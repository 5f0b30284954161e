/*
 * Lets around advice resume recordJobFinish_aroundBody50 with the same six-slot state layout as
 * the 5 closure: two services, a job, its finish code, a String and the join point.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.model.workgroup.BackgroundJob;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure51 extends AroundClosure {
    public BackgroundJobService$AjcClosure51(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // run's args are not read. Because the body is void, the closure always returns null.
        BackgroundJobService.recordJobFinish_aroundBody50((BackgroundJobService) state[0], (BackgroundJobService) state[1], (BackgroundJob) state[2], (IBackgroundJob.FinishCode) state[3], (String) state[4], (JoinPoint) state[5]);
        return null;
    }
}

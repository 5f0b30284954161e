/*
 * Lets around advice resume recordJobFinish_aroundBody4, passing two service references, a job,
 * its finish code and a String from captured state.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.model.workgroup.BackgroundJob;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure5 extends AroundClosure {
    public BackgroundJobService$AjcClosure5(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The job, code and String sit at state[2] to state[4], one index later than in the 13 and
        // 15 closures because a second service is captured first.
        BackgroundJobService.recordJobFinish_aroundBody4((BackgroundJobService) state[0], (BackgroundJobService) state[1], (BackgroundJob) state[2], (IBackgroundJob.FinishCode) state[3], (String) state[4], (JoinPoint) state[5]);
        return null;
    }
}

/*
 * Lets around advice resume recordJobFinish_aroundBody14, taking the service, job, finish code and
 * String from captured state.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.model.workgroup.BackgroundJob;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure15 extends AroundClosure {
    public BackgroundJobService$AjcClosure15(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Because the service is read from state[0], the args given to run play no part in the
        // call.
        BackgroundJobService.recordJobFinish_aroundBody14((BackgroundJobService) state[0], (BackgroundJob) state[1], (IBackgroundJob.FinishCode) state[2], (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}

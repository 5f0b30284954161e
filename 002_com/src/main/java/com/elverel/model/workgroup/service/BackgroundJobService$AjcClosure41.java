/*
 * Lets around advice resume queueJob_aroundBody40, whose parameters put two service references
 * ahead of the job.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.backgroundjobs.IBackgroundJob;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure41 extends AroundClosure {
    public BackgroundJobService$AjcClosure41(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        // state[0] and state[1] are both cast to BackgroundJobService, and the job sits at
        // state[2], one index later than in the other queueJob closures.
        return BackgroundJobService.queueJob_aroundBody40((BackgroundJobService) super.state[0], (BackgroundJobService) super.state[1], (IBackgroundJob) super.state[2], (JoinPoint) super.state[3]);
    }
}

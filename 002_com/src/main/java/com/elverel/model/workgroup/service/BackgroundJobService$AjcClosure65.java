/*
 * AspectJ around-closure that runs the findNextPendingJobAndRecordJobInProgressTxn body when
 * advice proceeds and hands back that body's result unchanged.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.backgroundjobs.JobsFilter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure65 extends AroundClosure {
    public BackgroundJobService$AjcClosure65(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The first two captured entries are both cast to BackgroundJobService and passed in
        // order. The filter, two strings and join point follow.
        return BackgroundJobService.findNextPendingJobAndRecordJobInProgressTxn_aroundBody64((BackgroundJobService) state[0], (BackgroundJobService) state[1], (JobsFilter) state[2], (String) state[3], (String) state[4], (JoinPoint) state[5]);
    }
}

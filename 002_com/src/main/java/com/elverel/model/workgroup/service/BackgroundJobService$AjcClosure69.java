/*
 * AspectJ around-closure that runs the findNextPendingJobAndRecordJobInProgressTxn body when
 * advice proceeds and returns its result unchanged.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.backgroundjobs.JobsFilter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure69 extends AroundClosure {
    public BackgroundJobService$AjcClosure69(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Unlike AjcClosure67, the service is read from state[0], so every argument comes from the
        // captured state array.
        return BackgroundJobService.findNextPendingJobAndRecordJobInProgressTxn_aroundBody68((BackgroundJobService) state[0], (JobsFilter) state[1], (String) state[2], (String) state[3], (JoinPoint) state[4]);
    }
}

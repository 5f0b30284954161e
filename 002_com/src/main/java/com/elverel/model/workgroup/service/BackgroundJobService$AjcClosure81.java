/*
 * AspectJ around-closure that runs the saveRemoteObjectToDb body taking a BackgroundJob and an
 * IBackgroundJob, and returns its result unchanged.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.model.workgroup.BackgroundJob;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure81 extends AroundClosure {
    public BackgroundJobService$AjcClosure81(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The first two captured entries are both cast to BackgroundJobService, followed by the
        // two job objects and the join point.
        return BackgroundJobService.saveRemoteObjectToDb_aroundBody80((BackgroundJobService) state[0], (BackgroundJobService) state[1], (BackgroundJob) state[2], (IBackgroundJob) state[3], (JoinPoint) state[4]);
    }
}

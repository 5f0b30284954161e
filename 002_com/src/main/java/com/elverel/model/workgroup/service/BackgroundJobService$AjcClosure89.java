/*
 * AspectJ around-closure that runs the saveRemoteObjectToDb body taking a BackgroundJob and an
 * IBackgroundJob, and returns its result unchanged.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.model.workgroup.BackgroundJob;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure89 extends AroundClosure {
    public BackgroundJobService$AjcClosure89(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Unlike AjcClosure87, the service is read from state[0], so every argument comes from
        // captured state.
        return BackgroundJobService.saveRemoteObjectToDb_aroundBody88((BackgroundJobService) state[0], (BackgroundJob) state[1], (IBackgroundJob) state[2], (JoinPoint) state[3]);
    }
}

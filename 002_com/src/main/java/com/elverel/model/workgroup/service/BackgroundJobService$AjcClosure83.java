/*
 * AspectJ around-closure that runs the saveRemoteObjectToDb body taking a job and predicate, and
 * returns its result unchanged.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.backgroundjobs.IBackgroundJob;

import java.util.function.Predicate;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure83 extends AroundClosure {
    public BackgroundJobService$AjcClosure83(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service comes from args[0]. The job, raw Predicate and join point come from captured
        // state.
        return BackgroundJobService.saveRemoteObjectToDb_aroundBody82((BackgroundJobService) args[0], (IBackgroundJob) state[1], (Predicate) state[2], (JoinPoint) state[3]);
    }
}

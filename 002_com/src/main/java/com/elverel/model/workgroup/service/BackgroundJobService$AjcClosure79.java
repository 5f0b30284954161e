/*
 * AspectJ around-closure that runs a saveRemoteObjectToDb body taking a job and a predicate, and
 * returns its result unchanged.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.backgroundjobs.IBackgroundJob;

import java.util.function.Predicate;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure79 extends AroundClosure {
    public BackgroundJobService$AjcClosure79(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The first two captured entries are both cast to BackgroundJobService. The Predicate is
        // passed as a raw type, exactly as captured.
        return BackgroundJobService.saveRemoteObjectToDb_aroundBody78((BackgroundJobService) state[0], (BackgroundJobService) state[1], (IBackgroundJob) state[2], (Predicate) state[3], (JoinPoint) state[4]);
    }
}

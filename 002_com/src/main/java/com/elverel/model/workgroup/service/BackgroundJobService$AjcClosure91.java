/*
 * AspectJ around-closure that runs the calculateJobRank body when advice proceeds and returns that
 * body's result unchanged.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.backgroundjobs.BackgroundJobType;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure91 extends AroundClosure {
    public BackgroundJobService$AjcClosure91(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service comes from args[0]. Both Integers, the Date and the job type stay as cast
        // objects, so none are unboxed.
        return BackgroundJobService.calculateJobRank_aroundBody90((BackgroundJobService) args[0], (Integer) state[1], (Date) state[2], (BackgroundJobType) state[3], (Integer) state[4], (JoinPoint) state[5]);
    }
}

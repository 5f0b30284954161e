/*
 * Lets around advice resume cancelIncompleteBackgroundJobs_aroundBody106, taking the same eight
 * values as the 105 closure but reading the service from state instead of from run's args.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;
import java.util.function.Consumer;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure107 extends AroundClosure {
    public BackgroundJobService$AjcClosure107(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        // Every argument, including the service at state[0], comes from the captured array, so the
        // args passed to run are never read.
        return Conversions.intObject(BackgroundJobService.cancelIncompleteBackgroundJobs_aroundBody106((BackgroundJobService) super.state[0], (IAuthenticatedUser) super.state[1], Conversions.intValue(super.state[2]), (String) super.state[3], (ITask.TargetType) super.state[4], (Consumer) super.state[5], (BackgroundJobType) super.state[6], (Set) super.state[7], (JoinPoint) super.state[8]));
    }
}

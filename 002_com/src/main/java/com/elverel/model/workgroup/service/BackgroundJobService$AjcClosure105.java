/*
 * Lets around advice resume cancelIncompleteBackgroundJobs_aroundBody104, passing the service
 * given to run and seven captured values: a user, an int, a String, a target type, a Consumer, a
 * job type and a Set.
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

public class BackgroundJobService$AjcClosure105 extends AroundClosure {
    public BackgroundJobService$AjcClosure105(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        // State indexes 1 to 8 must line up with the body's parameter order. state[2] is unboxed
        // to int, and Conversions.intObject boxes the int result for run's Object return.
        return Conversions.intObject(BackgroundJobService.cancelIncompleteBackgroundJobs_aroundBody104((BackgroundJobService) args[0], (IAuthenticatedUser) super.state[1], Conversions.intValue(super.state[2]), (String) super.state[3], (ITask.TargetType) super.state[4], (Consumer) super.state[5], (BackgroundJobType) super.state[6], (Set) super.state[7], (JoinPoint) super.state[8]));
    }
}

/*
 * AspectJ around-advice closure that, on proceed, calls the body of getStepTaskForLinkedTask with
 * the captured user and two captured ints.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure13 extends AroundClosure {

    public LinkedTaskService$AjcClosure13(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // state[2] and state[3] are both unboxed to int with Conversions.intValue, in that order.
        // The service comes from run's args[0].
        return LinkedTaskService.getStepTaskForLinkedTask_aroundBody12(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),org.aspectj.runtime.internal.Conversions.intValue(state[2]),org.aspectj.runtime.internal.Conversions.intValue(state[3]));
    }
}

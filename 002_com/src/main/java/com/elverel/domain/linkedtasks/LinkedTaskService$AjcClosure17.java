/*
 * AspectJ around-advice closure: proceeding calls the body of getFlowLinkedTaskSteps with the
 * captured user and an int id.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure17 extends AroundClosure {

    public LinkedTaskService$AjcClosure17(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // The service is read from run's args[0], and state[2] is unboxed to int before the call.
        return LinkedTaskService.getFlowLinkedTaskSteps_aroundBody16(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),org.aspectj.runtime.internal.Conversions.intValue(state[2]));
    }
}

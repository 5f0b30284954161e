/*
 * AspectJ around-advice closure: proceeding calls the body of runLinkedTaskNow with the user from
 * state[1] and an int unboxed from state[2].
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure11 extends AroundClosure {

    public LinkedTaskService$AjcClosure11(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // The target service is taken from run's args[0], not from state[0], and the body's result
        // is returned as is.
        return LinkedTaskService.runLinkedTaskNow_aroundBody10(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),org.aspectj.runtime.internal.Conversions.intValue(state[2]));
    }
}

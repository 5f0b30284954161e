/*
 * AspectJ around-advice closure: proceeding calls the body of startLinkedTaskForUser with the
 * captured user and two ints.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure9 extends AroundClosure {

    public LinkedTaskService$AjcClosure9(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // Both ints are unboxed from state[2] and state[3], and the body's result is returned
        // unchanged.
        return LinkedTaskService.startLinkedTaskForUser_aroundBody8(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),org.aspectj.runtime.internal.Conversions.intValue(state[2]),org.aspectj.runtime.internal.Conversions.intValue(state[3]));
    }
}

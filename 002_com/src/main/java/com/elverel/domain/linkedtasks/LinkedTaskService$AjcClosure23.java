/*
 * AspectJ around-advice closure: proceeding calls the body of getLinkedTaskSite with the captured
 * user, an Integer and an int.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure23 extends AroundClosure {

    public LinkedTaskService$AjcClosure23(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // state[2] stays a nullable Integer, while state[3] is unboxed with Conversions.intValue.
        // The service comes from run's args[0].
        return LinkedTaskService.getLinkedTaskSite_aroundBody22(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),((Integer)state[2]),org.aspectj.runtime.internal.Conversions.intValue(state[3]));
    }
}

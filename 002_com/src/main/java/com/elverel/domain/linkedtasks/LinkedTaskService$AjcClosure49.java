/*
 * AspectJ around-advice closure: proceeding calls the body of getUserActions with the captured
 * user and an int.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure49 extends AroundClosure {

    public LinkedTaskService$AjcClosure49(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // state[2] is unboxed with Conversions.intValue, and the service comes from run's args[0].
        return LinkedTaskService.getUserActions_aroundBody48(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),org.aspectj.runtime.internal.Conversions.intValue(state[2]));
    }

}

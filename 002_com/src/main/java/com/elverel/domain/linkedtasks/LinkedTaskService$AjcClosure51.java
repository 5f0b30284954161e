/*
 * AspectJ around-advice closure: proceeding runs the body of deleteLinkedTask with the captured
 * user and an int id.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure51 extends AroundClosure {

    public LinkedTaskService$AjcClosure51(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // The body returns nothing, so run returns null after the call. state[2] is unboxed with
        // Conversions.intValue.
        LinkedTaskService.deleteLinkedTask_aroundBody50(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),org.aspectj.runtime.internal.Conversions.intValue(state[2]));
        return null;
    }
}

/*
 * AspectJ around-advice closure that, on proceed, runs the body of runLinkedTask with the captured
 * user and an int id.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure53 extends AroundClosure {

    public LinkedTaskService$AjcClosure53(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // The body returns nothing, so null goes back to the advice. The service instance comes
        // from run's args[0].
        LinkedTaskService.runLinkedTask_aroundBody52(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),org.aspectj.runtime.internal.Conversions.intValue(state[2]));
        return null;
    }
}

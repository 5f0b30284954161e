/*
 * AspectJ around-advice closure that, on proceed, calls the body of
 * getLinkedTaskKickoffOrTriggerTask with the captured user and int.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure19 extends AroundClosure {

    public LinkedTaskService$AjcClosure19(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // The body's result is returned unchanged; only state[2] goes through
        // Conversions.intValue, and the service comes from args[0].
        return LinkedTaskService.getLinkedTaskKickoffOrTriggerTask_aroundBody18(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),org.aspectj.runtime.internal.Conversions.intValue(state[2]));
    }
}

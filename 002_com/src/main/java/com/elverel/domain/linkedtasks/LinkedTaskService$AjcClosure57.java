/*
 * AspectJ around-advice closure that, on proceed, runs the body of deleteLinkedTasksForSchedule
 * with the captured user and an int.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure57 extends AroundClosure {

    public LinkedTaskService$AjcClosure57(java.lang.Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // The body returns nothing, so run returns null. The service is read from args[0] rather
        // than from the state array.
        LinkedTaskService.deleteLinkedTasksForSchedule_aroundBody56(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),org.aspectj.runtime.internal.Conversions.intValue(state[2]));
        return null;
    }

}

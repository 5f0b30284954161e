/*
 * AspectJ around-advice closure that, on proceed, calls the body of getLinkedTaskScheduleData with
 * the captured user and id.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure21 extends AroundClosure {

    public LinkedTaskService$AjcClosure21(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // state[2] is cast to Integer rather than unboxed, so a null value reaches the body as
        // null.
        return LinkedTaskService.getLinkedTaskScheduleData_aroundBody20(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),((Integer)state[2]));
    }
}

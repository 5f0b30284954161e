/*
 * AspectJ around-advice closure: proceeding calls the body of getLinkedTaskStepForTaskId with the
 * captured user and task id.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure41 extends AroundClosure {

    public LinkedTaskService$AjcClosure41(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // state[2] is cast to Integer rather than unboxed, so a null task id is handed on
        // unchanged.
        return LinkedTaskService.getLinkedTaskStepForTaskId_aroundBody40(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),((Integer)state[2]));
    }
}

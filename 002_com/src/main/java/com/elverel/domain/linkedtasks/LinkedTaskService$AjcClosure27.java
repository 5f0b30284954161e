/*
 * AspectJ around-advice closure: proceeding calls the body of getLinkedTaskStepsForContentId with
 * the captured user, id and content type.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure27 extends AroundClosure {

    public LinkedTaskService$AjcClosure27(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // The id in state[2] is cast to Integer, not unboxed, and state[3] is cast to the
        // ILinkedTaskStep.ContentType enum.
        return LinkedTaskService.getLinkedTaskStepsForContentId_aroundBody26(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),((Integer)state[2]),((ILinkedTaskStep.ContentType)state[3]));
    }
}

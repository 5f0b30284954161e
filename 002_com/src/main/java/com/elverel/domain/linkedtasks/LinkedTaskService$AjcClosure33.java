/*
 * AspectJ around-advice closure: proceeding calls the body of getLinkedTaskStepsForFlowIdForServer
 * with the captured user, id and content type.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure33 extends AroundClosure {

    public LinkedTaskService$AjcClosure33(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // state[2] is cast to Integer and state[3] to ContentType. The body's result is returned
        // unchanged.
        return LinkedTaskService.getLinkedTaskStepsForFlowIdForServer_aroundBody32(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),((Integer)state[2]),((ILinkedTaskStep.ContentType)state[3]));
    }
}

/*
 * AspectJ around-advice closure that, on proceed, calls the body of getLinkedTaskStepsForFlowId
 * with the captured user, id and content type.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure31 extends AroundClosure {

    public LinkedTaskService$AjcClosure31(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // The Integer in state[2] is passed without unboxing, so null is kept. The service
        // instance comes from run's args[0].
        return LinkedTaskService.getLinkedTaskStepsForFlowId_aroundBody30(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),((Integer)state[2]),((ILinkedTaskStep.ContentType)state[3]));
    }
}

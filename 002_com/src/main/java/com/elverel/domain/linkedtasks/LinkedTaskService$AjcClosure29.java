/*
 * AspectJ around-advice closure that, on proceed, calls the body of
 * getLinkedTaskStepsForFlowIdWithFlowData with the captured user, id and content type.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure29 extends AroundClosure {

    public LinkedTaskService$AjcClosure29(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // state[2] passes through as a nullable Integer and state[3] as a ContentType. The service
        // comes from run's args[0].
        return LinkedTaskService.getLinkedTaskStepsForFlowIdWithFlowData_aroundBody28(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),((Integer)state[2]),((ILinkedTaskStep.ContentType)state[3]));
    }
}

/*
 * AspectJ around-advice closure that, on proceed, calls the body of
 * getLinkedTaskStepsForLinkedTaskIdsWithFlowData with the captured user and collection.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure39 extends AroundClosure {

    public LinkedTaskService$AjcClosure39(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // state[2] is passed as a raw Collection, and the service instance is read from run's
        // args[0] rather than from state.
        return LinkedTaskService.getLinkedTaskStepsForLinkedTaskIdsWithFlowData_aroundBody38(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),((Collection)state[2]));
    }
}

/*
 * AspectJ around-advice closure: proceeding calls the body of
 * getLinkedTaskStepsForLinkedTaskIdsForServer with the captured user and collection.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure37 extends AroundClosure {

    public LinkedTaskService$AjcClosure37(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // The collection in state[2] is passed through with a raw cast, and the body's result is
        // returned as is.
        return LinkedTaskService.getLinkedTaskStepsForLinkedTaskIdsForServer_aroundBody36(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),((Collection)state[2]));
    }
}

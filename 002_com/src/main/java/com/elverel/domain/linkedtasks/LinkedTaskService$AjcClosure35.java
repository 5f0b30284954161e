/*
 * AspectJ around-advice closure that, on proceed, calls the body of
 * getLinkedTaskStepsForLinkedTaskIds with the captured user and id collection.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure35 extends AroundClosure {

    public LinkedTaskService$AjcClosure35(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // state[2] is cast to a raw Collection, so its element type is not checked here. The
        // service comes from run's args[0].
        return LinkedTaskService.getLinkedTaskStepsForLinkedTaskIds_aroundBody34(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),((Collection)state[2]));
    }
}

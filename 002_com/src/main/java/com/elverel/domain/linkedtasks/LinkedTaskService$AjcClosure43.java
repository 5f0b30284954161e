/*
 * AspectJ around-advice closure that, on proceed, calls the body of getLinkedTasks with the
 * captured user and collection.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure43 extends AroundClosure {

    public LinkedTaskService$AjcClosure43(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // state[2] is passed on as a raw Collection, and the service comes from run's args[0].
        return LinkedTaskService.getLinkedTasks_aroundBody42(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),((Collection)state[2]));
    }
}

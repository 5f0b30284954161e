/*
 * AspectJ around-advice closure: proceeding calls the body of getKickoffTasksForLinkedTasks with
 * the captured user and collection.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure45 extends AroundClosure {

    public LinkedTaskService$AjcClosure45(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // The raw Collection cast leaves element types unchecked, and the body's result is
        // returned unchanged.
        return LinkedTaskService.getKickoffTasksForLinkedTasks_aroundBody44(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),((Collection)state[2]));
    }
}

/*
 * AspectJ around-advice closure: proceeding runs the body of resumeLinkedTask with the captured
 * user and an int id.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure55 extends AroundClosure {

    public LinkedTaskService$AjcClosure55(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // state[2] is unboxed to int, and because the body returns nothing, run returns null.
        LinkedTaskService.resumeLinkedTask_aroundBody54(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),org.aspectj.runtime.internal.Conversions.intValue(state[2]));
        return null;
    }
}

/*
 * AspectJ around-advice closure: when the advice proceeds, it runs the body of createLinkedTask
 * with arguments unpacked from the captured state array and hands back the int result boxed.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure1 extends AroundClosure{

    public LinkedTaskService$AjcClosure1(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // The service instance comes from run's args[0]. The user, the unboxed int and the list
        // come from state[1] to state[3], and the int result is boxed with Conversions.intObject.
        return org.aspectj.runtime.internal.Conversions.intObject(LinkedTaskService.createLinkedTask_aroundBody0(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),org.aspectj.runtime.internal.Conversions.intValue(state[2]),((List)state[3])));
    }

}

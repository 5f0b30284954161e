/*
 * AspectJ around-advice closure: proceeding runs the body of updateLinkedTask with arguments
 * unpacked from the captured state and hands back the int result boxed.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure3 extends AroundClosure{

    public LinkedTaskService$AjcClosure3(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // state[2] and state[3] are unboxed to int and state[4] is cast to a raw List. The int
        // result is boxed with Conversions.intObject because run must return an Object.
        return org.aspectj.runtime.internal.Conversions.intObject(LinkedTaskService.updateLinkedTask_aroundBody2(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),org.aspectj.runtime.internal.Conversions.intValue(state[2]),org.aspectj.runtime.internal.Conversions.intValue(state[3]),((List)state[4])));
    }

}

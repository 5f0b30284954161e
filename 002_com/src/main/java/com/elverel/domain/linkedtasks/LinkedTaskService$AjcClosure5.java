/*
 * AspectJ around-advice closure that, on proceed, runs the body of updateLinkedTaskSchedule with
 * the captured user and two ints.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure5 extends AroundClosure{

    public LinkedTaskService$AjcClosure5(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // state[2] and state[3] are unboxed to int in that order. The body returns nothing, so run
        // returns null to the advice.
        LinkedTaskService.updateLinkedTaskSchedule_aroundBody4(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),org.aspectj.runtime.internal.Conversions.intValue(state[2]),org.aspectj.runtime.internal.Conversions.intValue(state[3]));
        return null;
    }

}

/*
 * AspectJ around-advice closure that, on proceed, calls the body of
 * continueLinkedTaskIfExistsForBackgroundJobTransactional with the captured user and two ints.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure25 extends AroundClosure {

    public LinkedTaskService$AjcClosure25(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // state[2] and state[3] are each unboxed to int, in that order. The service instance is
        // taken from run's args[0], and the result is returned unchanged.
        return LinkedTaskService.continueLinkedTaskIfExistsForBackgroundJobTransactional_aroundBody24(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),org.aspectj.runtime.internal.Conversions.intValue(state[2]),org.aspectj.runtime.internal.Conversions.intValue(state[3]));
    }
}

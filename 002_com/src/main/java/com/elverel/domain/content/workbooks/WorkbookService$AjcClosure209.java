/*
 * Lets AspectJ around advice proceed into the getWorkbooks body with a user and three int values.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure209 extends AroundClosure {
    public WorkbookService$AjcClosure209(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service is taken from the run arguments. State slots 2, 3 and 4 are each unboxed to
        // int, and slot 5 holds the join point, so state needs six entries.
        return WorkbookService.getWorkbooks_aroundBody208((WorkbookService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
    }
}

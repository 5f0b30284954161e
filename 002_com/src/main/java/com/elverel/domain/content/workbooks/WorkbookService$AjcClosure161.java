/*
 * Lets AspectJ around advice proceed into a getWorkbook body taking a user and two int values.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure161 extends AroundClosure {
    public WorkbookService$AjcClosure161(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service comes from the run argument array. Slots 1 to 4 of state give the user, two
        // ints converted from their boxed form, and the join point.
        return WorkbookService.getWorkbook_aroundBody160((WorkbookService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}

/*
 * Lets AspectJ around advice proceed into a getWorkbook body taking a user and an int.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure21 extends AroundClosure {
    public WorkbookService$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 both hold a service, slot 2 the user, slot 3 a boxed value turned into an
        // int, and slot 4 the join point.
        return WorkbookService.getWorkbook_aroundBody20((WorkbookService) state[0], (WorkbookService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}

/*
 * Lets AspectJ around advice proceed into the getWorkbookWithSystemUser body that takes an int.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure189 extends AroundClosure {
    public WorkbookService$AjcClosure189(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service is read from the run arguments. State slot 1 is the user, slot 2 is unboxed
        // to an int, and slot 3 is the join point.
        return WorkbookService.getWorkbookWithSystemUser_aroundBody188((WorkbookService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}

/*
 * Lets AspectJ around advice proceed into the findById body with a user and an int id.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure201 extends AroundClosure {
    public WorkbookService$AjcClosure201(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service is read from the run argument array. State slot 1 is the user, slot 2 is the
        // boxed id turned into an int, and slot 3 is the join point.
        return WorkbookService.findById_aroundBody200((WorkbookService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}

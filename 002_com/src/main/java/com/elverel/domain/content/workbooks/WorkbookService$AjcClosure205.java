/*
 * Lets AspectJ around advice proceed into the findByIdAllSites body with a user and an int id.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure205 extends AroundClosure {
    public WorkbookService$AjcClosure205(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service comes from the run arguments, not from state. State slots 1 to 3 give the
        // user, the id unboxed to int, and the join point.
        return WorkbookService.findByIdAllSites_aroundBody204((WorkbookService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}

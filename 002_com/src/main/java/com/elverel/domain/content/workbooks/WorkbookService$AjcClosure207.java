/*
 * Lets AspectJ around advice proceed into the findByIdAllSites body with a user and an int id, all
 * from state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure207 extends AroundClosure {
    public WorkbookService$AjcClosure207(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Reads the service, the user, the boxed id converted to int, and the join point from
        // state slots 0 to 3.
        return WorkbookService.findByIdAllSites_aroundBody206((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}

/*
 * Lets AspectJ around advice proceed into the findById body with a user and an int id, all from
 * state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure203 extends AroundClosure {
    public WorkbookService$AjcClosure203(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots are read by position: service, user, boxed id converted to int, then the join
        // point.
        return WorkbookService.findById_aroundBody202((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}

/*
 * Lets AspectJ around advice proceed into a getWorkbook body taking a user and two int values, all
 * read from state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure163 extends AroundClosure {
    public WorkbookService$AjcClosure163(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // State holds five slots in order: service, user, two boxed values each converted to int,
        // then the join point.
        return WorkbookService.getWorkbook_aroundBody162((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}

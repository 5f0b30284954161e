/*
 * Lets around advice proceed into a findById body that takes two WorkbookService references before
 * the user, the int argument and the join point.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure399 extends AroundClosure {
    public WorkbookService$AjcClosure399(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots 0 and 1 are both cast to WorkbookService, slot 3 is unboxed to int and slot 4 is
        // the join point.
        return WorkbookService.findById_aroundBody398((WorkbookService)state[0], (WorkbookService)state[1], (IAuthenticatedUser)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
    }
}

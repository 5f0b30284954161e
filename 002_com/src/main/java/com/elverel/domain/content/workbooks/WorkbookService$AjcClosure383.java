/*
 * Lets around advice proceed into a getWorkbook body, which takes two WorkbookService references
 * ahead of the user, the int argument and the join point.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure383 extends AroundClosure {
    public WorkbookService$AjcClosure383(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // State has five slots here: slots 0 and 1 are both cast to WorkbookService, slot 3 is
        // unboxed to int and slot 4 is the join point.
        return WorkbookService.getWorkbook_aroundBody382((WorkbookService)state[0], (WorkbookService)state[1], (IAuthenticatedUser)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
    }
}

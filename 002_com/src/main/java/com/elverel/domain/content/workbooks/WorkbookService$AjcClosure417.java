/*
 * Lets around advice proceed into a getAutoRefreshExtractTasksCountForWorkbook body and returns
 * the int count boxed as an Object.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure417 extends AroundClosure {
    public WorkbookService$AjcClosure417(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args[0], while state slots 1 to 3 supply the user, the
        // unboxed int and the join point.
        return Conversions.intObject(WorkbookService.getAutoRefreshExtractTasksCountForWorkbook_aroundBody416((WorkbookService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]));
    }
}

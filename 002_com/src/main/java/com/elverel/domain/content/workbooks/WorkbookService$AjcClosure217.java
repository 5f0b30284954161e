/*
 * Resumes getWorkbooksForInternalOperation when advice proceeds, passing a raw Collection and two
 * ints from captured state to getWorkbooksForInternalOperation_aroundBody216 and returning its
 * result as is.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure217 extends AroundClosure {

    public WorkbookService$AjcClosure217(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // The receiver is args[0], the first proceed argument, while the remaining values are read
        // from state starting at slot 1, so the state array must keep that slot layout.
        WorkbookService target = (WorkbookService) args[0];
        Object[] state = this.state;
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        Collection items = (Collection) state[2];
        int firstValue = Conversions.intValue(state[3]);
        int secondValue = Conversions.intValue(state[4]);
        return WorkbookService.getWorkbooksForInternalOperation_aroundBody216(target, user, items, firstValue, secondValue, (JoinPoint) state[5]);
    }
}

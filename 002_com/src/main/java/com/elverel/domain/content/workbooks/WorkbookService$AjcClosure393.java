/*
 * Lets around advice proceed into a getDataConnectionIdsForWorkbookIndexing body, which takes a
 * user, a collection and two int arguments, and returns its result as an Object.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure393 extends AroundClosure {
    public WorkbookService$AjcClosure393(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args[0]; state slot 2 is the collection, slots 3 and 4 are
        // unboxed to int, and slot 5 is the join point.
        return WorkbookService.getDataConnectionIdsForWorkbookIndexing_aroundBody392((WorkbookService)args[0], (IAuthenticatedUser)state[1], (Collection)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
    }
}

/*
 * Lets around advice proceed into a nonSqlProxyConnectionsNeedAuth body and returns its boolean
 * result boxed as an Object.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure401 extends AroundClosure {
    public WorkbookService$AjcClosure401(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args[0]; state slots 2 and 3 are unboxed to int, slot 4 is
        // the collection and slot 5 is the join point.
        return Conversions.booleanObject(WorkbookService.nonSqlProxyConnectionsNeedAuth_aroundBody400((WorkbookService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (Collection)state[4], (JoinPoint)state[5]));
    }
}

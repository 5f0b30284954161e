/*
 * Lets around advice proceed into a nonSqlProxyConnectionsNeedAuth body and boxes its boolean
 * answer, since run must return an Object.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure397 extends AroundClosure {
    public WorkbookService$AjcClosure397(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // This call reads seven state slots: two WorkbookService references, the user, two ints
        // unboxed from slots 3 and 4, a collection and the join point; Conversions.booleanObject
        // boxes the result.
        return Conversions.booleanObject(WorkbookService.nonSqlProxyConnectionsNeedAuth_aroundBody396((WorkbookService)state[0], (WorkbookService)state[1], (IAuthenticatedUser)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (Collection)state[5], (JoinPoint)state[6]));
    }
}

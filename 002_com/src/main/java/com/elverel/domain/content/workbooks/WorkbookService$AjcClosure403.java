/*
 * Lets around advice proceed into a nonSqlProxyConnectionsNeedAuth body, replaying the receiver,
 * user, two ints, a collection and the join point from the stored state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure403 extends AroundClosure {
    public WorkbookService$AjcClosure403(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The boolean answer is boxed with Conversions.booleanObject because run's return type is
        // Object.
        return Conversions.booleanObject(WorkbookService.nonSqlProxyConnectionsNeedAuth_aroundBody402((WorkbookService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (Collection)state[4], (JoinPoint)state[5]));
    }
}

/*
 * Replays a stored getWorkbook_aroundBody506 call, the String-keyed variant, and returns that
 * body's result to the advice that invoked run.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure507 extends AroundClosure {
    public WorkbookService$AjcClosure507(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // Slots are two WorkbookService values, a user, a String and the JoinPoint; a null String
        // passes the cast unchanged.
        return WorkbookService.getWorkbook_aroundBody506((WorkbookService) state[0], (WorkbookService) state[1], (IAuthenticatedUser) state[2], (String) state[3], (JoinPoint) state[4]);
    }
}

/*
 * Lets AspectJ around advice proceed into the getWorkbook body by replaying the call values kept
 * in the closure's state array.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure153 extends AroundClosure {
    public WorkbookService$AjcClosure153(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots are read by position: service at 0, user at 1, the boxed id at 2 turned into an
        // int, and the join point at 3.
        return WorkbookService.getWorkbook_aroundBody152((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}

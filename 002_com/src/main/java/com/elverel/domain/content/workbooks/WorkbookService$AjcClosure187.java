/*
 * Lets AspectJ around advice proceed into the getWorkbookWithSystemUser body that takes a String,
 * replaying state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure187 extends AroundClosure {
    public WorkbookService$AjcClosure187(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Reads service, user, String and join point from state slots 0 to 3 in that order.
        return WorkbookService.getWorkbookWithSystemUser_aroundBody186((WorkbookService) state[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
    }
}

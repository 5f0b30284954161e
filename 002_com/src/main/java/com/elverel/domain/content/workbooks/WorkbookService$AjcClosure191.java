/*
 * Lets AspectJ around advice proceed into the getWorkbookWithSystemUser body that takes an int,
 * read from state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure191 extends AroundClosure {
    public WorkbookService$AjcClosure191(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // State order is service, user, boxed value converted to int, then join point; all four
        // come from the captured array.
        return WorkbookService.getWorkbookWithSystemUser_aroundBody190((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}

/*
 * Lets AspectJ around advice proceed into a getWorkbook body taking a user, an Integer and a
 * String.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure173 extends AroundClosure {
    public WorkbookService$AjcClosure173(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 2 is cast to Integer rather than unboxed, so a null there reaches the body as null
        // instead of failing conversion to int.
        return WorkbookService.getWorkbook_aroundBody172((WorkbookService) args[0], (IAuthenticatedUser) state[1], (Integer) state[2], (String) state[3], (JoinPoint) state[4]);
    }
}

/*
 * Lets AspectJ around advice proceed into a getWorkbook body taking a user, an Integer and a
 * String, all from state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure175 extends AroundClosure {
    public WorkbookService$AjcClosure175(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Because slot 2 is cast to Integer, the body receives a null there unchanged; the int
        // slots in sibling closures have no such null form.
        return WorkbookService.getWorkbook_aroundBody174((WorkbookService) state[0], (IAuthenticatedUser) state[1], (Integer) state[2], (String) state[3], (JoinPoint) state[4]);
    }
}

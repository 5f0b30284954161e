/*
 * Lets AspectJ around advice proceed into the getWorkbook body that takes a String, replaying
 * values from state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure167 extends AroundClosure {
    public WorkbookService$AjcClosure167(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // All four values come from state: service, user, the String key and the join point.
        return WorkbookService.getWorkbook_aroundBody166((WorkbookService) state[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
    }
}

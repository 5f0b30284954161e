/*
 * Replays the advised lookup of workbooks by connection database name, passing the body's result
 * through without conversion.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure329 extends AroundClosure {

    public WorkbookService$AjcClosure329(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // All four values, the target included, are read from state in parameter order.
        return WorkbookService.findWorkbooksByDataServerConnectionDBName_aroundBody328((WorkbookService) state[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
    }
}

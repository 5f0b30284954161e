/*
 * Lets AspectJ around advice continue into the getTotalStorageUsed body by replaying the values
 * stored in the closure when it was built.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure369 extends AroundClosure {
    public WorkbookService$AjcClosure369(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots 0 to 3 of the stored state hold the receiver, user, set and join point, in that
        // order, so each cast depends on that order.
        return WorkbookService.getTotalStorageUsed_aroundBody368((WorkbookService)state[0], (IAuthenticatedUser)state[1], (Set)state[2], (JoinPoint)state[3]);
    }
}

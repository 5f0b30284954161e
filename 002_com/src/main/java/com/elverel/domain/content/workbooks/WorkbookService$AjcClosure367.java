/*
 * Resumes an around-advised getTotalStorageUsed call for a user and a set, returning its result
 * unchanged.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure367 extends AroundClosure {

    public WorkbookService$AjcClosure367(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The target comes from the run arguments; the set is cast as a raw type from state slot
        // two.
        return WorkbookService.getTotalStorageUsed_aroundBody366((WorkbookService) arguments[0], (IAuthenticatedUser) state[1], (Set) state[2], (JoinPoint) state[3]);
    }
}

/*
 * Resumes verifyUserCanManageVersions when advice proceeds, taking the receiver from args[0] and
 * the user and one int from state slots 1 and 2.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure23 extends AroundClosure {

    public WorkbookService$AjcClosure23(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        WorkbookService target = (WorkbookService) args[0];
        Object[] state = this.state;
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        int value = Conversions.intValue(state[2]);
        // The body returns nothing, so run returns null to meet the Object return type of
        // AroundClosure, and callers of proceed receive null.
        WorkbookService.verifyUserCanManageVersions_aroundBody22(target, user, value, (JoinPoint) state[3]);
        return null;
    }
}

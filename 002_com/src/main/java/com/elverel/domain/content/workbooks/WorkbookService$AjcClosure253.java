/*
 * Resumes setDisplayTabs when advice proceeds. The receiver comes from args[0], and the user, a
 * boxed Integer id, the display-tabs flag and the join point come from state slots 1 to 4.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure253 extends AroundClosure {

    public WorkbookService$AjcClosure253(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        WorkbookService target = (WorkbookService) args[0];
        Object[] state = this.state;
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        // The id stays an Integer and is cast rather than unboxed, so a null in slot 2 reaches the
        // body as null. The flag in slot 3, by contrast, is unboxed by Conversions.booleanValue.
        Integer id = (Integer) state[2];
        boolean displayTabs = Conversions.booleanValue(state[3]);
        WorkbookService.setDisplayTabs_aroundBody252(target, user, id, displayTabs, (JoinPoint) state[4]);
        // The body is void, so run returns null.
        return null;
    }
}

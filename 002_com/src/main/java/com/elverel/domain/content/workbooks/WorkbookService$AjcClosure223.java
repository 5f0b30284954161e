/*
 * Resumes findWorkbookByContainerParamsAndName when advice proceeds, running the lookup by
 * container parameters and name through findWorkbookByContainerParamsAndName_aroundBody222 and
 * returning its result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure223 extends AroundClosure {

    public WorkbookService$AjcClosure223(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // The receiver is read from args[0], so advice that proceeds with another service instance
        // changes the target. The user, container parameters, name and join point stay as captured
        // in state slots 1 to 4.
        WorkbookService target = (WorkbookService) args[0];
        Object[] state = this.state;
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        IContainerParams containerParams = (IContainerParams) state[2];
        String name = (String) state[3];
        return WorkbookService.findWorkbookByContainerParamsAndName_aroundBody222(target, user, containerParams, name, (JoinPoint) state[4]);
    }
}

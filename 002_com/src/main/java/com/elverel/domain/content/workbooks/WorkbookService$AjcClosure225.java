/*
 * Resumes findWorkbookByContainerParamsAndName through the _aroundBody224 body, with every value,
 * including the receiving service, taken from captured state slots 0 to 4.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure225 extends AroundClosure {

    public WorkbookService$AjcClosure225(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // run does not read its args parameter, so the call proceeds with exactly the service,
        // user, container parameters and name that were captured, even if advice passes
        // replacements.
        Object[] state = this.state;
        WorkbookService service = (WorkbookService) state[0];
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        IContainerParams containerParams = (IContainerParams) state[2];
        String name = (String) state[3];
        WorkbookService target = service;
        return WorkbookService.findWorkbookByContainerParamsAndName_aroundBody224(target, user, containerParams, name, (JoinPoint) state[4]);
    }
}

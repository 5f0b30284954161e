/*
 * Around-advice closure that forwards to getInput_aroundBody254 with the action and
 * IPublishWorkbookContext from its captured state, and returns the result unchanged.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure255 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure255(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return PublishWorkbookAction.getInput_aroundBody254((PublishWorkbookAction) state[0], (IPublishWorkbookContext) state[1], (JoinPoint) state[2]);
    }
}

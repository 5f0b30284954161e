/*
 * Around-advice closure that calls getLanguageCode_aroundBody226 with the action and
 * IPublishWorkbookContext from its captured state, and returns the result to the proceeding
 * advice.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure227 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure227(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return PublishWorkbookAction.getLanguageCode_aroundBody226((PublishWorkbookAction) state[0], (IPublishWorkbookContext) state[1], (JoinPoint) state[2]);
    }
}

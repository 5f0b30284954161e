/*
 * Around-advice closure that calls name_aroundBody242 with the action and a captured ContentType,
 * and returns that method's result as the proceed value.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.ContentType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure243 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure243(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return PublishWorkbookAction.name_aroundBody242((PublishWorkbookAction) state[0], (ContentType) state[1], (JoinPoint) state[2]);
    }
}

/*
 * Around-advice closure whose run replays getWorkbookName_aroundBody20 with the action, the
 * PublishWorkbookParams and the join point held in its captured state, and returns that method's
 * result unchanged.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure21 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return PublishWorkbookAction.getWorkbookName_aroundBody20((PublishWorkbookAction) state[0], (PublishWorkbookParams) state[1], (JoinPoint) state[2]);
    }
}

/*
 * Around-advice closure that replays getId_aroundBody236 for the Workbook in slot 1. It has the
 * same slot layout as the other getId closures but forwards to its own body method.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.entity.Workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure237 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure237(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return PublishWorkbookAction.getId_aroundBody236((PublishWorkbookAction) state[0], (Workbook) state[1], (JoinPoint) state[2]);
    }
}

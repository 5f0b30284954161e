/*
 * Around-advice closure that replays getId_aroundBody224 for the Workbook held in slot 1. It
 * returns the result as an Object, so a primitive result reaches the advice boxed.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.entity.Workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure225 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure225(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return PublishWorkbookAction.getId_aroundBody224((PublishWorkbookAction) state[0], (Workbook) state[1], (JoinPoint) state[2]);
    }
}

/*
 * Around-advice closure that runs accept_aroundBody218 with a
 * ProcessWorkbookRefreshSchedulesActivity, an IWorkbook and an IPublishWorkbookContext taken from
 * its captured state, then returns null.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.IWorkbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure219 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure219(Object[] args) {
        super(args);
    }

    /**
     * Each call to run reads the same state array, so proceeding twice repeats the call with
     * identical values.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        PublishWorkbookAction.accept_aroundBody218((PublishWorkbookAction) state[0], (ProcessWorkbookRefreshSchedulesActivity) state[1], (IWorkbook) state[2], (IPublishWorkbookContext) state[3], (JoinPoint) state[4]);
        return null;
    }
}

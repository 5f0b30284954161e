/*
 * Around-advice closure that proceeds into auditPublishWorkbook_aroundBody222. It passes two
 * PublishWorkbookAction values, the authenticated user, the IWorkbook and the join point from
 * captured state, then returns null because the target has no result.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure223 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure223(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        PublishWorkbookAction.auditPublishWorkbook_aroundBody222((PublishWorkbookAction) state[0], (PublishWorkbookAction) state[1], (IAuthenticatedUser) state[2], (IWorkbook) state[3], (JoinPoint) state[4]);
        return null;
    }
}

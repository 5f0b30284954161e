/*
 * Around-advice closure that replays processTabCmdCustomOAuthParams_aroundBody220 with captured
 * values and returns null, since the target yields nothing.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure221 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure221(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots 0 and 1 are both typed PublishWorkbookAction and are passed in that order;
        // swapping them would still pass the casts, so whoever builds the array must keep the
        // order.
        PublishWorkbookAction.processTabCmdCustomOAuthParams_aroundBody220((PublishWorkbookAction) state[0], (PublishWorkbookAction) state[1], (PublishWorkbookParams) state[2], (IAuthenticatedUser) state[3], (Workbook) state[4], (IPublishWorkbookContext) state[5], (JoinPoint) state[6]);
        return null;
    }
}

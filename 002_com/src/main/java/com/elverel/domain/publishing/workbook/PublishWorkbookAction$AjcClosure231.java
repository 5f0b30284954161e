/*
 * Around-advice closure that, on proceed, replays addContentToContainer_aroundBody230 with a
 * location service, a user, container and content params, a flag and a string, all taken from the
 * captured state.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure231 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure231(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 5 is stored boxed in the Object array and Conversions.booleanValue unboxes it. The
        // call itself returns nothing, so run returns null.
        PublishWorkbookAction.addContentToContainer_aroundBody230((PublishWorkbookAction) state[0], (ILocationService) state[1], (IAuthenticatedUser) state[2], (IContainerParams) state[3], (ContentParams) state[4], Conversions.booleanValue(state[5]), (String) state[6], (JoinPoint) state[7]);
        return null;
    }
}

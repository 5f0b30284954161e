/*
 * Captures a deleteCustomizedViewsByIds call for around advice, holding the authenticated user and
 * the id list in state and taking the receiver from the args given to run.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure83 extends AroundClosure {

    public CustomizedViewDataService$AjcClosure83(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The List is cast with no element type, so its contents reach the body exactly as they
        // were stored.
        CustomizedViewDataService.deleteCustomizedViewsByIds_aroundBody82(
                (CustomizedViewDataService) args[0], (IAuthenticatedUser) state[1], (List) state[2],
                (JoinPoint) state[3]);
        // The body returns nothing, so run hands back null.
        return null;
    }
}

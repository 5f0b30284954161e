/*
 * Resumes deleteCustomizedViewsByIds_aroundBody84 when advice proceeds, reading the receiver, the
 * IAuthenticatedUser, the id list and the join point from state slots 0 to 3.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure85 extends AroundClosure {

    public CustomizedViewDataService$AjcClosure85(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        CustomizedViewDataService.deleteCustomizedViewsByIds_aroundBody84(
                (CustomizedViewDataService) state[0], (IAuthenticatedUser) state[1], (List) state[2],
                (JoinPoint) state[3]);
        // The delete body has no result, so advice that proceeds through this closure always
        // receives null.
        return null;
    }
}

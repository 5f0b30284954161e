package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure41 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure41(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Resumes getUser. Slot 1 must hold an IAuthenticatedUser, with the service in slot 0 and
        // the join point in slot 2.
        return VizqlSessionWorkbookPublishingService.getUser_aroundBody40((VizqlSessionWorkbookPublishingService) state[0],
                                                                           (IAuthenticatedUser) state[1], (JoinPoint) state[2]);
    }
}

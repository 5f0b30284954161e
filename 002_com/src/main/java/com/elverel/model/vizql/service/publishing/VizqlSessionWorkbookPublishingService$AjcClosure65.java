/*
 * Holds the arguments captured for a callPublishService call so an around advice can resume it;
 * run unpacks them and calls callPublishService_aroundBody64, returning its result unchanged.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure65 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure65(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
       Object[] state = getState();
       // Slots 0 and 1 are both cast to the service type; slot 2 is the user, 3 the params and 4
       // the join point.
       return VizqlSessionWorkbookPublishingService.callPublishService_aroundBody64((VizqlSessionWorkbookPublishingService) state[0], (VizqlSessionWorkbookPublishingService) state[1], (IAuthenticatedUser) state[2], (PublishWorkbookParams) state[3], (JoinPoint) state[4]);
    }
 }

/*
 * Around closure for getContainerForContent, called on an ILocationService with the authenticated
 * user and ContentParams. Proceeding passes these, the service instance and the join point to
 * getContainerForContent_aroundBody16 and returns its result.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure17 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure17(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // Five slots are expected, with the join point last.
        return VizqlSessionWorkbookPublishingService.getContainerForContent_aroundBody16((VizqlSessionWorkbookPublishingService)state[0], (ILocationService)state[1], (IAuthenticatedUser)state[2], (ContentParams)state[3], (JoinPoint)state[4]);
    }
    
}

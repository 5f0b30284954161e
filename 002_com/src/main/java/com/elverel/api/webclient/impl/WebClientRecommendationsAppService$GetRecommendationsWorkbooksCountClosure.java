/*
 * Acts as the proceed target for the aspect around getRecommendationsWorkbooksCount, passing the
 * captured service, user and join point to getRecommendationsWorkbooksCountBody.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientRecommendationsAppService$GetRecommendationsWorkbooksCountClosure extends AroundClosure {
    public WebClientRecommendationsAppService$GetRecommendationsWorkbooksCountClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The state holds only three entries because that method takes just the user. The join
        // point sits at index 2, and args is not read.
        Object[] state = this.state;
        WebClientRecommendationsAppService service = (WebClientRecommendationsAppService) state[0];
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        JoinPoint joinPoint = (JoinPoint) state[2];
        return WebClientRecommendationsAppService.getRecommendationsWorkbooksCountBody(service, user, joinPoint);
    }
}

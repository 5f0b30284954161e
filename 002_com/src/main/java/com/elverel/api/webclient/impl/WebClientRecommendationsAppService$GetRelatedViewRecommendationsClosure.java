/*
 * Acts as the proceed target for the aspect around getRelatedViewRecommendations, passing the
 * captured service, user, view id and join point to getRelatedViewRecommendationsBody.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientRecommendationsAppService$GetRelatedViewRecommendationsClosure extends AroundClosure {
    public WebClientRecommendationsAppService$GetRelatedViewRecommendationsClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        WebClientRecommendationsAppService service = (WebClientRecommendationsAppService) state[0];
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        // The view id stays a string here; the body parses it. Index order must match the array
        // built in getRelatedViewRecommendations.
        String viewId = (String) state[2];
        JoinPoint joinPoint = (JoinPoint) state[3];
        return WebClientRecommendationsAppService.getRelatedViewRecommendationsBody(service, user, viewId, joinPoint);
    }
}

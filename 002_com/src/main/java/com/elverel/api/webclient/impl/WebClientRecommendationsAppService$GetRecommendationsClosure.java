/*
 * Acts as the proceed target for the instrumentation aspect around getRecommendations, passing the
 * service, user and join point captured there to getRecommendationsBody.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientRecommendationsAppService$GetRecommendationsClosure extends AroundClosure {
    public WebClientRecommendationsAppService$GetRecommendationsClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The args parameter is never read. Indexes 0 to 2 must follow the state array built in
        // getRecommendations.
        Object[] state = this.state;
        WebClientRecommendationsAppService service = (WebClientRecommendationsAppService) state[0];
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        JoinPoint joinPoint = (JoinPoint) state[2];
        return WebClientRecommendationsAppService.getRecommendationsBody(service, user, joinPoint);
    }
}

/*
 * Acts as the proceed target for the aspect around getRecommendationsDatasource, passing the
 * captured service, user, id and join point to getRecommendationsDatasourceBody.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientRecommendationsAppService$GetRecommendationsDatasourceClosure extends AroundClosure {
    public WebClientRecommendationsAppService$GetRecommendationsDatasourceClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Values come from the state stored at construction, not from args. The four indexes must
        // match the array order this, user, id, joinPoint used in getRecommendationsDatasource.
        Object[] state = this.state;
        WebClientRecommendationsAppService service = (WebClientRecommendationsAppService) state[0];
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        String id = (String) state[2];
        JoinPoint joinPoint = (JoinPoint) state[3];
        return WebClientRecommendationsAppService.getRecommendationsDatasourceBody(service, user, id, joinPoint);
    }
}

/*
 * Acts as the proceed target for the aspect around getRecommendationsDatasourceTables, passing the
 * captured service, user, datasource id and join point to getRecommendationsDatasourceTablesBody.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientRecommendationsAppService$GetRecommendationsDatasourceTablesClosure extends AroundClosure {
    public WebClientRecommendationsAppService$GetRecommendationsDatasourceTablesClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Values come from the captured state, not from args. The indexes must follow the order
        // this, user, id, joinPoint used in getRecommendationsDatasourceTables.
        Object[] state = this.state;
        WebClientRecommendationsAppService service = (WebClientRecommendationsAppService) state[0];
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        String id = (String) state[2];
        JoinPoint joinPoint = (JoinPoint) state[3];
        return WebClientRecommendationsAppService.getRecommendationsDatasourceTablesBody(service, user, id, joinPoint);
    }
}

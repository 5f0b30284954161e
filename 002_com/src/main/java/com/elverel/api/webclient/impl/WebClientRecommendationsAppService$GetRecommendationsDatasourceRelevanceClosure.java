/*
 * Acts as the proceed target for the aspect around getRecommendationsDatasourceRelevance, passing
 * the captured service, user, query parameter list and join point to
 * getRecommendationsDatasourceRelevanceBody.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientRecommendationsAppService$GetRecommendationsDatasourceRelevanceClosure extends AroundClosure {
    public WebClientRecommendationsAppService$GetRecommendationsDatasourceRelevanceClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        WebClientRecommendationsAppService service = (WebClientRecommendationsAppService) state[0];
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        // The list is cast without a type argument; its entries are treated as
        // RecQueryParamViewModel only inside the body. Index order must match the array built by
        // the calling method.
        List queryParams = (List) state[2];
        JoinPoint joinPoint = (JoinPoint) state[3];
        return WebClientRecommendationsAppService.getRecommendationsDatasourceRelevanceBody(service, user, queryParams, joinPoint);
    }
}

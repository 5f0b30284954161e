/*
 * Acts as the proceed target for the aspect around hideRecommendation, passing the captured
 * service, user, object type, object id and join point to hideRecommendationBody.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientRecommendationsAppService$HideRecommendationClosure extends AroundClosure {
    public WebClientRecommendationsAppService$HideRecommendationClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // There are five state entries, with the join point last, matching the array built in
        // hideRecommendation. The body is void, so run returns null to the aspect.
        Object[] state = this.state;
        WebClientRecommendationsAppService service = (WebClientRecommendationsAppService) state[0];
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        String objectType = (String) state[2];
        String objectId = (String) state[3];
        JoinPoint joinPoint = (JoinPoint) state[4];
        WebClientRecommendationsAppService.hideRecommendationBody(service, user, objectType, objectId, joinPoint);
        return null;
    }
}

/*
 * Defers getRevisionSecuredAttributes_aroundBody48, keeping the service, user, UUID and JoinPoint
 * in state until run calls it.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionRevisionService$AjcClosure49 extends AroundClosure {
    public PublishedConnectionRevisionService$AjcClosure49(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // args is ignored; the body's return value is handed back as an Object without any cast,
        // so callers that need its declared type must cast it themselves.
        return PublishedConnectionRevisionService.getRevisionSecuredAttributes_aroundBody48(
                                        (PublishedConnectionRevisionService) state[0],
                                        (IAuthenticatedUser) state[1],
                                        (java.util.UUID) state[2],
                                        (JoinPoint) state[3]);
    }
}

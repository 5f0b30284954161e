/*
 * Replays updateInflightRevision_aroundBody34 with all six of its arguments taken from the array
 * given to the constructor.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionRevisionService$AjcClosure35 extends AroundClosure {
    /**
     * Expected order: service, user, String, UUID, UpdatePublishedConnectionRevisionParams,
     * JoinPoint; run casts each entry by its position, not by looking up its type.
     */
    public PublishedConnectionRevisionService$AjcClosure35(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The args given to run play no part, and whatever the body returns is passed back without
        // conversion.
        return PublishedConnectionRevisionService.updateInflightRevision_aroundBody34(
                                        (PublishedConnectionRevisionService) state[0],
                                        (IAuthenticatedUser) state[1],
                                        (java.lang.String) state[2],
                                        (java.util.UUID) state[3],
                                        (com.elverel.domain.content.publishedconnections.UpdatePublishedConnectionRevisionParams) state[4],
                                        (JoinPoint) state[5]);
    }
}

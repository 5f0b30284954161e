/*
 * Stores the four arguments of createNewPublishedConnectionWithInflightRevision_aroundBody22 and
 * calls it with them when run is invoked.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionRevisionService$AjcClosure23
        extends AroundClosure {
    /**
     * Callers must place the service first and the JoinPoint last, with the user and params
     * between them, to match the casts in run.
     */
    public PublishedConnectionRevisionService$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Nothing from args is used, so this closure differs from AjcClosure21 only in taking the
        // target from state[0].
        return PublishedConnectionRevisionService.createNewPublishedConnectionWithInflightRevision_aroundBody22(
                                        (PublishedConnectionRevisionService) state[0],
                                        (IAuthenticatedUser) state[1],
                                        (com.elverel.domain.content.publishedconnections.CreatePublishedConnectionRevisionParams) state[2],
                                        (JoinPoint) state[3]);
    }
}

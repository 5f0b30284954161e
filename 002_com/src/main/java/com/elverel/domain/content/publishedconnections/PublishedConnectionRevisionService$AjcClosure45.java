/*
 * Calls deleteRevision_aroundBody44 on the service passed as args[0], with the user, UUID and
 * JoinPoint stored at construction, and returns null.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionRevisionService$AjcClosure45 extends AroundClosure {
    public PublishedConnectionRevisionService$AjcClosure45(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target instance comes from the proceed arguments, the rest from the bound state.
        PublishedConnectionRevisionService.deleteRevision_aroundBody44(
                (PublishedConnectionRevisionService) args[0],
                (IAuthenticatedUser) state[1], (java.util.UUID) state[2],
                (JoinPoint) state[3]);
        // No value from the body is kept; run yields null, and any exception from the body reaches
        // the caller instead.
        return null;
    }
}

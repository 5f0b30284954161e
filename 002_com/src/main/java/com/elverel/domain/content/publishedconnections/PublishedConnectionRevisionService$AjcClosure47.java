/*
 * Replays deleteRevision_aroundBody46 with all four arguments taken from state, and returns null.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionRevisionService$AjcClosure47 extends AroundClosure {
    public PublishedConnectionRevisionService$AjcClosure47(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // args is not read; the target service is state[0].
        PublishedConnectionRevisionService.deleteRevision_aroundBody46(
                (PublishedConnectionRevisionService) state[0],
                (IAuthenticatedUser) state[1], (java.util.UUID) state[2],
                (JoinPoint) state[3]);
        // Null is the only outcome when the body completes, since its result is never assigned.
        return null;
    }
}

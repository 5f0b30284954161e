/*
 * Wraps cloneToInflightRevision_aroundBody24 so it can be called later with the service, user,
 * UUID and JoinPoint captured in state.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionRevisionService$AjcClosure25 extends AroundClosure {
    public PublishedConnectionRevisionService$AjcClosure25(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The args array handed to run is ignored; the body's result is returned as is, and any
        // exception it throws passes straight to the caller because nothing here catches it.
        return PublishedConnectionRevisionService.cloneToInflightRevision_aroundBody24(
                                        (PublishedConnectionRevisionService) state[0],
                                        (IAuthenticatedUser) state[1],
                                        (java.util.UUID) state[2],
                                        (JoinPoint) state[3]);
    }
}

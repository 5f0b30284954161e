/*
 * Calls listColumns_aroundBody54 on the service given as args[0], with a user, two UUIDs and a
 * JoinPoint read from a five-element state.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionRevisionService$AjcClosure55 extends AroundClosure {
    public PublishedConnectionRevisionService$AjcClosure55(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // state[0] is skipped; the two UUIDs at indexes 2 and 3 share a type, so swapping them in
        // the array would pass the casts and reach the body in swapped order unnoticed.
        Object[] state = this.state;
        // The target instance comes from the proceed arguments, the rest from the bound state.
        return PublishedConnectionRevisionService.listColumns_aroundBody54((PublishedConnectionRevisionService) args[0],
                        (IAuthenticatedUser) state[1], (java.util.UUID) state[2],
                        (java.util.UUID) state[3], (JoinPoint) state[4]);
    }
}

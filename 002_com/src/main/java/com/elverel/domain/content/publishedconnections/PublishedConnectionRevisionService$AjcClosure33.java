/*
 * Calls updateInflightRevision_aroundBody32 with a service taken from the run arguments, and the
 * user, String, UUID, update params and JoinPoint taken from the six-element state.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionRevisionService$AjcClosure33 extends AroundClosure {
    public PublishedConnectionRevisionService$AjcClosure33(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // state[0] is not used; args must contain a PublishedConnectionRevisionService at index 0
        // and state must reach index 5, or an ArrayIndexOutOfBoundsException or ClassCastException
        // is raised before the body starts.
        Object[] state = this.state;
        // The target instance comes from the proceed arguments, the rest from the bound state.
        return PublishedConnectionRevisionService.updateInflightRevision_aroundBody32(
                                        (PublishedConnectionRevisionService) args[0],
                                        (IAuthenticatedUser) state[1],
                                        (java.lang.String) state[2],
                                        (java.util.UUID) state[3],
                                        (com.elverel.domain.content.publishedconnections.UpdatePublishedConnectionRevisionParams) state[4],
                                        (JoinPoint) state[5]);
    }
}

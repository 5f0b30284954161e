/*
 * Replays createNewPublishedConnectionWithInflightRevision_aroundBody18 with arguments saved at
 * construction, handing back whatever that method returns.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionRevisionService$AjcClosure19 extends
        AroundClosure {
    /**
     * The array becomes the inherited state, and run relies on its order: service, user,
     * CreatePublishedConnectionRevisionParams, JoinPoint.
     */
    public PublishedConnectionRevisionService$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Every value comes from state, so the args passed to run do not change which service or
        // params are used.
        return PublishedConnectionRevisionService.createNewPublishedConnectionWithInflightRevision_aroundBody18(
                                        (PublishedConnectionRevisionService) state[0],
                                        (IAuthenticatedUser) state[1],
                                        (com.elverel.domain.content.publishedconnections.CreatePublishedConnectionRevisionParams) state[2],
                                        (JoinPoint) state[3]);
    }
}

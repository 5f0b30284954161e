/*
 * Closure that resumes an intercepted getItemById call with a user, a ContentType and an int, and
 * returns the body method's result.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionTableService$AjcClosure87 extends AroundClosure {

    public PublishedConnectionTableService$AjcClosure87(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;

        // Slot 3 holds the int in boxed form, so Conversions.intValue turns it back into a
        // primitive before the call; the args given to run are not read.
        return PublishedConnectionTableService.getItemById_aroundBody86((PublishedConnectionTableService) state[0], (IAuthenticatedUser) state[1], (ContentType) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}

/*
 * Lets around advice continue into the body removing a tag from a metric, using captured
 * arguments.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure39 extends AroundClosure {
    public RestApiController$AjcClosure39(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slot order is controller, version, user, two strings, JoinPoint; each cast fails with
        // ClassCastException if the stored type differs.
        Object[] state = (Object[])this.state;
        RestApiController.deleteTagFromMetric_aroundBody38 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3],(String)state[4], (JoinPoint)state[5]);
        return null;
    }
}

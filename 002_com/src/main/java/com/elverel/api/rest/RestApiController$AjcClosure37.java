/*
 * Executes the tag-from-workbook deletion body when AspectJ around advice proceeds.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure37 extends AroundClosure {
    public RestApiController$AjcClosure37(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The incoming args array is not consulted; all six values come from the stored state, and
        // null stands for the void result.
        Object[] state = (Object[])this.state;
        RestApiController.deleteTagFromWorkbook_aroundBody36 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3],(String)state[4], (JoinPoint)state[5]);
        return null;
    }
}

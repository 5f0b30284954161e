/*
 * Replays a captured call to RequestMapper.handleTrustedTicketFailedException_aroundBody206 as an
 * AspectJ AroundClosure whose state array, set in the constructor, provides the arguments.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.TrustedTicketFailedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure207
extends AroundClosure {
    public RequestMapper$AjcClosure207(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) {
        Object[] objectArray = this.state;
        // Slots 0 to 4: mapper, TrustedTicketFailedException, request, response, JoinPoint.
        // Whatever the handler returns is passed straight back; run declares no checked
        // exceptions.
        return RequestMapper.handleTrustedTicketFailedException_aroundBody206((RequestMapper)objectArray[0], (TrustedTicketFailedException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
    }
}

/*
 * Replays a captured call to RequestMapper.handleSiteUnavailableException_aroundBody210 as an
 * AspectJ AroundClosure whose arguments all come from the state stored by the constructor.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.SiteUnavailableException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure211
extends AroundClosure {
    public RequestMapper$AjcClosure211(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) throws Throwable {
        Object[] objectArray = this.state;
        // Slots 0 to 4 hold mapper, SiteUnavailableException, request, response and JoinPoint; a
        // mismatched type raises ClassCastException. The handler is void, so null is returned.
        RequestMapper.handleSiteUnavailableException_aroundBody210((RequestMapper)objectArray[0], (SiteUnavailableException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
        return null;
    }
}

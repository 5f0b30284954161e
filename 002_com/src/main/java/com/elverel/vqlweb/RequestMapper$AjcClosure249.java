/*
 * Holds the arguments of an OfflineModeUnavailableException handler call and, when around advice
 * proceeds, passes them to RequestMapper.handleOfflineModeUnavailableException_aroundBody248.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.offlineview.OfflineModeUnavailableException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure249 extends AroundClosure {
    public RequestMapper$AjcClosure249(Object[] args) {
        super(args);
    }

    /**
     * There is no throws clause here, so the called body declares no checked exceptions; state
     * slots 0 to 4 are the mapper, exception, request, response and join point.
     */
    public Object run(Object[] args) {
        RequestMapper.handleOfflineModeUnavailableException_aroundBody248((RequestMapper) this.state[0], (OfflineModeUnavailableException) this.state[1], (HttpServletRequest) this.state[2], (HttpServletResponse) this.state[3], (JoinPoint) this.state[4]);
        return null;
    }
}

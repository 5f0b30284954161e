/*
 * Replays a held OfflineRequestExceptionWrapper handler call into
 * RequestMapper.handleOfflineRequestExceptionWrapper_aroundBody266 when around advice proceeds.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.offlineview.OfflineRequestExceptionWrapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure267 extends AroundClosure {
    public RequestMapper$AjcClosure267(Object[] args) {
        super(args);
    }

    /**
     * Slots 0 to 4 hold the mapper, wrapper exception, request, response and join point, and the
     * same order must be used wherever this closure is constructed.
     */
    public Object run(Object[] args) throws Throwable {
        RequestMapper.handleOfflineRequestExceptionWrapper_aroundBody266((RequestMapper) this.state[0], (OfflineRequestExceptionWrapper) this.state[1], (HttpServletRequest) this.state[2], (HttpServletResponse) this.state[3], (JoinPoint) this.state[4]);
        return null;
    }
}

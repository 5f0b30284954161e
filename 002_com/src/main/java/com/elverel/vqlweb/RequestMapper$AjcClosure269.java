/*
 * Wraps a PublishingPermissionDeniedException handler call; when advice proceeds, run passes the
 * stored values to RequestMapper.handlePublishingPermissionDeniedException_aroundBody268.
 */
package com.elverel.vqlweb;

import com.elverel.domain.exception.PublishingPermissionDeniedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure269 extends AroundClosure {
    public RequestMapper$AjcClosure269(Object[] args) {
        super(args);
    }

    /**
     * Casts each inherited state entry back to its parameter type, invokes the body and yields
     * null, so the advice cannot read a result from it.
     */
    public Object run(Object[] args) throws Throwable {
        RequestMapper.handlePublishingPermissionDeniedException_aroundBody268((RequestMapper) this.state[0], (PublishingPermissionDeniedException) this.state[1], (HttpServletRequest) this.state[2], (HttpServletResponse) this.state[3], (JoinPoint) this.state[4]);
        return null;
    }
}

/*
 * Carries a PublishingConcurrentUpdateException handler call so around advice can proceed into
 * RequestMapper.handlePublishingConcurrentUpdateException_aroundBody270 with the stored arguments.
 */
package com.elverel.vqlweb;

import com.elverel.domain.exception.PublishingConcurrentUpdateException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure271 extends AroundClosure {
    public RequestMapper$AjcClosure271(Object[] args) {
        super(args);
    }

    /**
     * The exception sits in slot 1 between the mapper and the servlet request, and run returns
     * null after the body completes.
     */
    public Object run(Object[] args) throws Throwable {
        RequestMapper.handlePublishingConcurrentUpdateException_aroundBody270((RequestMapper) this.state[0], (PublishingConcurrentUpdateException) this.state[1], (HttpServletRequest) this.state[2], (HttpServletResponse) this.state[3], (JoinPoint) this.state[4]);
        return null;
    }
}

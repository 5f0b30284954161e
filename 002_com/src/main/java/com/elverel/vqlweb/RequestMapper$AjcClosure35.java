/*
 * Wraps a redeemTrustedTicket call; when advice proceeds, the seven stored values, including a
 * Spring Model, go to RequestMapper.redeemTrustedTicket_aroundBody34.
 */
package com.elverel.vqlweb;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.ui.Model;

public class RequestMapper$AjcClosure35 extends AroundClosure {
    public RequestMapper$AjcClosure35(Object[] args) {
        super(args);
    }

    /**
     * Slots 1 and 2 are both String, so the casts do not check their order, and slot 3 must be a
     * Model.
     */
    public Object run(Object[] args) throws Throwable {
        RequestMapper.redeemTrustedTicket_aroundBody34((RequestMapper) this.state[0], (String) this.state[1], (String) this.state[2], (Model) this.state[3], (HttpServletRequest) this.state[4], (HttpServletResponse) this.state[5], (JoinPoint) this.state[6]);
        return null;
    }
}

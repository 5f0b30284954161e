/*
 * AspectJ around-advice closure for findByLuid. When the advice proceeds, run calls the static
 * body with the target from args[0], the ints unboxed from state[1] and state[2], and the string
 * in state[3].
 */
package com.elverel.domain.oauthconnections.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OAuthPkceDaoJpa$AjcClosure3 extends AroundClosure {

    public OAuthPkceDaoJpa$AjcClosure3(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        Object ret = 
            OAuthPkceDaoJpa.findByLuid_aroundBody2((OAuthPkceDaoJpa)args[0] /* this */, Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3]);
        return ret;
    }
}

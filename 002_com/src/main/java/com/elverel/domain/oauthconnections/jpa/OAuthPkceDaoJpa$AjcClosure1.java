/*
 * AspectJ around-advice closure for findByDbClassAndLuid. When the advice proceeds, run calls the
 * static body with the target from args[0], two unboxed ints from state[1] and state[2], and two
 * strings.
 */
package com.elverel.domain.oauthconnections.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OAuthPkceDaoJpa$AjcClosure1 extends AroundClosure {

    public OAuthPkceDaoJpa$AjcClosure1(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        Object ret = 
            OAuthPkceDaoJpa.findByDbClassAndLuid_aroundBody0((OAuthPkceDaoJpa)args[0] /* this */, Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (String) state[4]);
        return ret;
    }
}

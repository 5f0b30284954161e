/*
 * AspectJ around-advice closure for deleteByLuid. run calls the static body with the target from
 * args[0] and the saved state arguments, then boxes its int result, since run must return Object.
 */
package com.elverel.domain.oauthconnections.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OAuthPkceDaoJpa$AjcClosure5 extends AroundClosure {

    public OAuthPkceDaoJpa$AjcClosure5(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        Object ret = 
            Conversions.intObject(OAuthPkceDaoJpa.deleteByLuid_aroundBody4((OAuthPkceDaoJpa)args[0] /* this */, Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3]));
        return ret;
    }
}

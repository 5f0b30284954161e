/*
 * Lets around advice resume a getIdByName lookup that takes two strings, through
 * getIdByName_aroundBody54.
 */
package com.elverel.resource.usage.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure55 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure55(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // The target comes from slot 0 of run's array and the two strings from state slots 1 and
        // 2; Conversions.shortObject boxes the primitive short result.
        return Conversions.shortObject(ResourceUsageDaoJpa.getIdByName_aroundBody54((ResourceUsageDaoJpa) args[0], (String)state[1], (String)state[2], (JoinPoint) state[3]));
    }
}
